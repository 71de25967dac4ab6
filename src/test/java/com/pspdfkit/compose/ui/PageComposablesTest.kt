/*
 * Robolectric tests for the page, grid, text selection and popup menu composables. Each test sets
 * Compose content on a ComponentActivity, injects touch gestures and reads back zoom scale,
 * reported coordinates, scroll head bounds, grid rows or selection state. showPage hosts a 612 x
 * 792 point page and captures its page configuration into page; showGrid lays out a seven-page
 * fake document; the text provider fakes one line of ten characters. Touch offsets are relative to
 * the node tagged page, which fills the area the page is drawn in.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import android.os.Looper
import android.widget.Magnifier
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.provider.DocumentDataProvider
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.compose.state.TextSelectionState.DragHandle
import com.pspdfkit.compose.ui.components.ScrollbarsForSinglePage
import com.pspdfkit.compose.ui.screens.GridLayoutView
import com.pspdfkit.configuration.compose.ScrollbarConfiguration
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.utils.Size
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The platform's magnifier, shown while a selection handle is dragged, copies pixels of a display that Robolectric lacks. */
@Implements(Magnifier::class)
class NoMagnifier {
    @Implementation
    fun show(sourceCenterX: Float, sourceCenterY: Float, magnifierCenterX: Float, magnifierCenterY: Float) = Unit

    @Implementation
    fun update() = Unit

    @Implementation
    fun dismiss() = Unit
}

@RunWith(RobolectricTestRunner::class)
class PageComposablesTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888)
    /**
     * Assigned inside the page content during composition, so it can be read only after showPage
     * has composed; tests use it for the zoom state.
     */
    private lateinit var page: SinglePageConfiguration

    /** A 612 x 792 page, by default in a 306 x 396 dp box, so at half its size (the density is 1). */
    private fun showPage(
        width: Int = 306,
        height: Int = 396,
        onLongPress: ((Offset, Float) -> Unit)? = null,
        onTap: ((Offset) -> Unit)? = null,
        scrollbars: @Composable BoxScope.() -> Unit = {},
        content: @Composable BoxScope.() -> Unit = {},
    ) = compose.setContent {
        Box(Modifier.size(width.dp, height.dp)) {
            SingleDocument(bitmap, pageSize = Size(612f, 792f), onLongPress = onLongPress, onTap = onTap, scrollbars = scrollbars) {
                page = LocalSinglePageConfig.current
                Box(Modifier.fillMaxSize().testTag("page"))
                content()
            }
        }
    }

    /**
     * Waiting for idle after the gesture lets state changes and recomposition finish before the
     * caller asserts.
     */
    private fun touch(tag: String, gesture: androidx.compose.ui.test.TouchInjectionScope.() -> Unit) {
        compose.onNodeWithTag(tag).performTouchInput(gesture)
        compose.waitForIdle()
    }

    @Test
    fun documentPageShowsTheBitmap() {
        compose.setContent { DocumentPage(bitmap, description = "Page 1") }
        compose.onNodeWithContentDescription("Page 1").assertExists()
    }

    @Test
    fun singleDocumentZoomsOnDoubleTapAndReportsPresses() {
        var pressed: Offset? = null
        var tapped: Offset? = null
        showPage(onLongPress = { offset, _ -> pressed = offset }, onTap = { tapped = it })

        touch("page") { doubleClick(center) }
        assertEquals(2.5f, page.zoomState.scale)
        touch("page") { doubleClick(center) }
        assertEquals(1f, page.zoomState.scale)

        // Long presses are reported in PDF points with y flipped: view (1, 1) at half scale gives
        // x = 1 / 0.5 = 2 and y = 792 − 1 / 0.5 = 790.
        touch("page") { longClick(Offset(1f, 1f)) }
        assertEquals(2f, pressed!!.x, 0.5f)
        assertEquals(790f, pressed!!.y, 0.5f)

        touch("page") { click(center) }
        // A single tap reports the view offset unchanged, the centre (153, 198) of the 306 x 396
        // box; the clock is first advanced 500 ms, past the wait for a possible second tap.
        compose.mainClock.advanceTimeBy(500)
        assertEquals(Offset(153f, 198f), tapped)
    }

    @Test
    fun nearlySquareBoxMapsPressesWithTheDrawnScale() {
        var pressed: Offset? = null
        // The page fits the box's height: it is drawn at 320 / 792 in a 247 x 320 area.
        showPage(300, 320, onLongPress = { offset, _ -> pressed = offset })
        // The drawn scale is 320 / 792, so x = 200 × 792 / 320 = 495 and y = 792 − 300 × 792 / 320
        // = 49.5; offsets are relative to the page node itself, so no margin enters the sum.
        touch("page") { longClick(Offset(200f, 300f)) }
        assertEquals(495f, pressed!!.x, 0.5f)
        assertEquals(49.5f, pressed!!.y, 0.5f)
    }

    @Test
    fun scrollbarsFollowAndPanTheZoomedPage() {
        // Tagged fixed-size heads, 8 x 40 and 40 x 8 dp, whose bounds show where each scroll head
        // is.
        val heads = SdkConfiguration(
            ScrollbarConfiguration(
                verticalScrollHead = { Box(Modifier.size(8.dp, 40.dp).testTag("vertical")) },
                horizontalScrollHead = { Box(Modifier.size(40.dp, 8.dp).testTag("horizontal")) },
            ),
        )
        showPage(scrollbars = {
            CompositionLocalProvider(LocalDocumentConfig provides DocumentConfiguration(heads)) { ScrollbarsForSinglePage() }
        })
        compose.onNodeWithTag("vertical").assertDoesNotExist()

        // After the double tap the scale is 2.5 and both heads appear; centred heads have top (396
        // − 40) / 2 = 178 and left (306 − 40) / 2 = 133.
        touch("page") { doubleClick(center) }
        // Unpanned, the heads sit in the middle of their tracks.
        assertEquals(178f, compose.onNodeWithTag("vertical").getUnclippedBoundsInRoot().top.value, 1f)
        assertEquals(133f, compose.onNodeWithTag("horizontal").getUnclippedBoundsInRoot().left.value, 1f)

        // Drags of 400 and 800 dp overshoot each track, so the offsets pin to the bounds: the top
        // end of the vertical track gives bounds.bottom, its bottom end gives bounds.top, and the
        // left end of the horizontal track gives bounds.right.
        val bounds = page.zoomState.calculateNewBounds(2.5f)
        touch("vertical") { down(center); moveBy(Offset(0f, -400f)); up() }
        assertEquals(bounds.bottom, page.zoomState.offsetY)
        touch("vertical") { down(center); moveBy(Offset(0f, 800f)); up() }
        assertEquals(bounds.top, page.zoomState.offsetY)
        touch("horizontal") { down(center); moveBy(Offset(-400f, 0f)); up() }
        assertEquals(bounds.right, page.zoomState.offsetX)

        // Time is advanced on both the main Robolectric looper and the Compose clock; afterwards
        // both heads are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithTag("vertical").assertDoesNotExist()
        compose.onNodeWithTag("horizontal").assertDoesNotExist()
    }

    private val pages = object : DocumentDataProvider {
        override val pageCount = 7

        override fun getPageSize(pageIndex: Int) = Size(80f, 60f)
    }

    private fun showGrid(width: Int, height: Int, onClick: (Int) -> Unit = {}) = compose.setContent {
        Box(Modifier.size(width.dp, height.dp)) { GridLayoutView(pages, onClick = { onClick(it) }, getBitmap = { _, _ -> bitmap }) }
    }

    /**
     * Cells are found by their label text, the one-based page number.
     */
    private fun top(label: Int) = compose.onNodeWithText("$label").getUnclippedBoundsInRoot().top

    @Test
    fun gridShowsLabelledCellsAndReportsClicks() {
        var clicked = -1
        showGrid(300, 400) { clicked = it }
        (1..7).forEach { compose.onNodeWithText("$it").assertExists() }
        // Pages 1 and 3 share a row and 4 starts the next, so a 300 x 400 box gets three columns.
        assertEquals(top(1), top(3))
        assertEquals(true, top(4) > top(3))

        // Clicking label 5 reports index 4, so onClick receives the zero-based page index.
        compose.onNodeWithText("5").performClick()
        compose.waitForIdle()
        assertEquals(4, clicked)
    }

    @Test
    fun landscapeGridHasFiveColumns() {
        showGrid(400, 300)
        assertEquals(top(1), top(5))
        assertEquals(true, top(6) > top(5))
    }

    /** Ten characters in a row, 20 points wide and at y 700 to 720, with PDF rectangles (top above bottom). */
    private val text = object : DocumentTextProvider {
        // A point inside the row hits character (x − 100) / 20, for example x 150 gives index 2;
        // anything outside returns −1.
        override fun getCharIndexAt(pageIndex: Int, x: Float, y: Float) =
            if (y in 700f..720f && x >= 100f && x < 300f) ((x - 100f) / 20f).toInt() else -1

        override fun getPageText(pageIndex: Int, index: Int, length: Int) = "abcdefghij".substring(index, index + length)

        // With markupRects one rectangle spans the whole range; otherwise each character gets its
        // own 20-point rectangle.
        override fun getPageTextRects(pageIndex: Int, index: Int, length: Int, markupRects: Boolean) =
            if (markupRects) listOf(Rect(100f + 20 * index, 720f, 100f + 20 * (index + length), 700f))
            else (index until index + length).map { Rect(100f + 20 * it, 720f, 120f + 20 * it, 700f) }
    }

    @Config(shadows = [NoMagnifier::class])
    @Test
    fun selectionHandlesMoveAndFlip() {
        val selection = TextSelectionState(text)
        // setSelection is a suspend call, so runBlocking waits for it before the page is shown;
        // the selection covers characters 2 to 5 on page 0.
        runBlocking { selection.setSelection(0, 2, 5) }
        showPage { TextSelectionOverlayWrapper(selection, 0, text, selection) }

        // The right handle sits below the end of the selection: PDF (200, 700) is (100, 46) in the view.
        touch("page") { down(Offset(105f, 50f)) }
        assertEquals(DragHandle.RIGHT, selection.draggedHandle)
        touch("page") { moveTo(Offset(135f, 60f)) }
        assertEquals(2 to 7, selection.selection!!.start to selection.selection!!.end)
        // The markup rectangle for start 2 and length 5 runs from 100 + 20 × 2 = 140 to 100 + 20 ×
        // 7 = 240.
        assertEquals(listOf(Rect(140f, 720f, 240f, 700f)), selection.selection!!.textBlocks)

        // Past the start, the ends swap and the left handle is dragged.
        touch("page") { moveTo(Offset(65f, 60f)) }
        assertEquals(0 to 2, selection.selection!!.start to selection.selection!!.end)
        assertEquals(DragHandle.LEFT, selection.draggedHandle)
        touch("page") { up() }
        assertEquals(DragHandle.NONE, selection.draggedHandle)
    }

    @Test
    fun selectionOfAnotherPageIsNotShown() {
        val selection = TextSelectionState(text)
        runBlocking { selection.setSelection(1, 2, 5) }
        showPage { TextSelectionOverlayWrapper(selection, 0, text, selection) }
        // The same drag as above grabs no handle because the overlay is drawn for page 0 while the
        // selection is on page 1, and the end stays at 5.
        touch("page") { down(Offset(105f, 50f)); moveTo(Offset(135f, 60f)); up() }
        assertEquals(DragHandle.NONE, selection.draggedHandle)
        assertEquals(5, selection.selection!!.end)
    }

    @Test
    fun popupMenuDefaultsAndResourceItems() {
        lateinit var appearance: PopupMenuAppearance
        lateinit var colors: PopupMenuColors
        compose.setContent {
            appearance = PopupMenuAppearance.default()
            colors = PopupMenuColors.defaultFromSurface()
        }
        // The default appearance equals one built from the default surface colours, both read
        // inside composition.
        assertEquals(PopupMenuAppearance(colors), appearance)
        val item = PopupMenuItemResImpl(compose.activity, R.string.pspdf__note_editor_close) {}
        assertEquals(compose.activity.getString(R.string.pspdf__note_editor_close), item.text)
    }
}
