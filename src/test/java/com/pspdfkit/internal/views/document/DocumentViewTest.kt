/*
 * Exercises DocumentView paging and zoom with three 600 x 800 pages in a 600 x 800 view. At scale
 * one each page fills the view and the pages sit 600 px apart horizontally. Touches are fed as
 * MotionEvents stamped with the current uptime. The clock is advanced frame by frame, and
 * computeScroll is called each frame so that scroller-driven scrolling moves. Assertions read the
 * view's scrollX and the layout manager's zoom scale, page positions and scrollbar values.
 */
package com.pspdfkit.internal.views.document

import android.app.Activity
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.document.manager.LayoutManager
import com.pspdfkit.internal.views.utils.Zoomer
import com.pspdfkit.utils.Size
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = DocumentView(activity, InternalPdfDocument(List(3) { Size(600f, 800f) })).also {
        activity.setContentView(it, ViewGroup.LayoutParams(600, 800))
        // Idling lets the layout pass run, so the layout manager exists before any test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Read afresh on each access and non-null once the view has been laid out.
     */
    private val layoutManager: LayoutManager get() = view.layoutManager!!

    /** Lets the clock run for the time, a frame at a time, as the framework does. */
    private fun idle(time: Duration = Duration.ofMillis(16)) {
        // Example: 50 ms runs as frames of 16, 16, 16 and 2 ms. A zero duration still runs one
        // zero-length frame, because the loop tests only after the body.
        var left = time.toMillis()
        do {
            val frame = minOf(16L, left)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame))
            // Calling computeScroll by hand after each frame is what moves scroller-driven
            // scrolling in these tests.
            view.computeScroll()
            left -= frame
        } while (left > 0)
    }

    private fun touch(action: Int, x: Float, y: Float = 400f) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both the current uptime, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** Drags the finger from one x to another in the steps, 8 ms apart, holding it still at the end when slow. */
    private fun swipe(fromX: Float, toX: Float, steps: Int = 3, slow: Boolean = false) {
        touch(MotionEvent.ACTION_DOWN, fromX)
        for (step in 1..steps) {
            idle(Duration.ofMillis(8))
            // Example: from 500 to 200 in 3 steps the moves go to 400, 300 and 200.
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / steps)
        }
        if (slow) {
            // The 200 ms pause and a move to the same x make the last motion before release a
            // still one.
            idle(Duration.ofMillis(200))
            touch(MotionEvent.ACTION_MOVE, toX)
        }
        touch(MotionEvent.ACTION_UP, toX)
        // 400 ms gives a settling animation time to finish before the next assertion.
        idle(Duration.ofMillis(400))
    }

    @Test
    fun swipesTurnOnePageAtATime() {
        swipe(500f, 200f)
        // Each quick leftward swipe advances one page of 600 px. At the last page, scrollX 1200,
        // another swipe stays put, and a rightward swipe goes back one page.
        assertEquals(600, view.scrollX)
        swipe(500f, 200f)
        assertEquals(1200, view.scrollX)
        swipe(500f, 200f)
        assertEquals(1200, view.scrollX)
        swipe(200f, 500f)
        assertEquals(600, view.scrollX)
    }

    @Test
    fun slowDragSettlesBackAndTheFirstPageStays() {
        // A slow 200 px drag, a third of the page width, settles back on page 0, and swiping right
        // on the first page leaves it at 0.
        swipe(500f, 300f, steps = 10, slow = true)
        assertEquals(0, view.scrollX)
        swipe(200f, 500f)
        assertEquals(0, view.scrollX)
    }

    @Test
    fun doubleTapAnimatesTheZoom() {
        // Two taps 50 ms apart form a double tap.
        repeat(2) {
            touch(MotionEvent.ACTION_DOWN, 300f)
            touch(MotionEvent.ACTION_UP, 300f)
            idle(Duration.ofMillis(50))
        }
        val scale = layoutManager.zoomScale
        // Part-way through, the scale lies strictly between 1 and 2.5, showing that the change is
        // animated rather than instant.
        assertTrue("$scale", scale > 1f && scale < 2.5f)
        idle(Duration.ofMillis(400))
        assertEquals(2.5f, layoutManager.zoomScale)
        // The zoomed page spans 1500 x 2000 and the scrollbars follow its position.
        assertEquals(1500, layoutManager.horizontalScrollbarRange)
        assertEquals(2000, layoutManager.verticalScrollbarRange)
        // About the tapped point, which stays where it was.
        assertEquals(-450f, layoutManager.getPageX(0).toFloat(), 5f)
        // On each axis the scrollbar offset is the page position negated.
        assertEquals(-layoutManager.getPageX(0), layoutManager.horizontalScrollbarOffset)
        assertEquals(-layoutManager.getPageRect(0).top.toInt(), layoutManager.verticalScrollbarOffset)
    }

    @Test
    fun zoomerFitsBoundsAndCentresWithoutScaleChanges() {
        val zoomer = view.zoomer!!
        // A duration of 0 applies the zoom at once and leaves the zoomer finished.
        zoomer.performZoom(300f, 400f, 1f, 2f, 0)
        assertEquals(2f, layoutManager.zoomScale)
        assertTrue(zoomer.isFinished)

        // Zooming from a 1200 x 1600 rect to a 600 x 800 rect halves the scale, from 2 to 1.
        zoomer.performZoom(RectF(0f, 0f, 600f, 800f), RectF(0f, 0f, 1200f, 1600f), 2f, 0)
        assertEquals(1f, layoutManager.zoomScale)

        // Same size and shifted 100 px, so the scale stays 1 and only the scroll moves; after one
        // frame scrollX is 100.
        zoomer.performZoom(RectF(0f, 0f, 600f, 800f), RectF(100f, 0f, 700f, 800f), 1f, 0)
        idle()
        assertEquals(1f, layoutManager.zoomScale)
        assertEquals(100, view.scrollX)
    }

    @Test
    fun aNewZoomReplacesTheRunningOne() {
        val zoomer = view.zoomer!!
        // Samples the scale after each of eight 16 ms frames.
        fun trace() = (1..8).map { idle(Duration.ofMillis(16)); layoutManager.zoomScale }
        zoomer.performZoom(300f, 400f, 1f, 2.5f, 300)
        // Reference trace of a zoom that starts while no other zoom is running.
        val clean = trace()
        idle(Duration.ofMillis(400))
        // Returns to scale 1 at once, so both traces start from the same state.
        zoomer.performZoom(300f, 400f, 2.5f, 1f, 0)
        // Started over a running zoom, it takes the same steps as a zoom started alone.
        zoomer.performZoom(300f, 400f, 1f, 2.5f, 300)
        zoomer.performZoom(300f, 400f, 1f, 2.5f, 300)
        val replaced = trace()
        assertEquals(clean, replaced)
    }

    @Test
    fun pagePositionsAndScrollbarsAtScaleOne() {
        assertEquals(1, layoutManager.getAdapterIndex(400, 0))
        assertEquals(2, layoutManager.getPageIndex(900, 0))
        assertEquals(listOf(0, 600, 1200), (0..2).map { layoutManager.getPageX(it) })
        // At scale one the horizontal range is 3 x 600 and the vertical range is one page height,
        // 800.
        assertEquals(1800, layoutManager.horizontalScrollbarRange)
        assertEquals(800, layoutManager.verticalScrollbarRange)
        swipe(500f, 200f)
        // After one page turn the horizontal offset equals the scroll, 600.
        assertEquals(600, layoutManager.horizontalScrollbarOffset)
        assertEquals(0, layoutManager.verticalScrollbarOffset)
    }

    @Test
    fun zoomOutPivot() {
        assertEquals(100, Zoomer.calculateZoomOutPivot(0, 100, 50, 100))
        assertEquals(50, Zoomer.calculateZoomOutPivot(0, 100, 10, 110))
    }
}
