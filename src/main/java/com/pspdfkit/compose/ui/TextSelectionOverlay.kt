/*
 * Draws the text selection highlight over one PDF page and lets the user drag its two handles to
 * change the selected character range. The wrapper shows the overlay only on the page that owns a
 * non-empty selection. The overlay maps the selection's page-space text blocks into view space
 * with pageToView to paint them and place the handles. Touch points go the other way through
 * viewToPage, so the text provider can find the character under the finger. Drag-handle changes
 * and new ranges are applied in coroutines on a remembered scope, so they take effect after the
 * touch handler returns; the last pointer position is shared by the touch handler and the
 * magnifier modifier.
 */
package com.pspdfkit.compose.ui

import android.view.MotionEvent

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.magnifier
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.RequestDisallowInterceptTouchEvent
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionDragChange
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.utils.PdfLog

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * Every corner is rounded except top-end. The left handle's top-right corner touches the
 * bottom-left of the first text block, so that square corner points at the start of the selection.
 */
private val leftHandleShape = RoundedCornerShape(topStartPercent = 50, topEndPercent = 0, bottomEndPercent = 50, bottomStartPercent = 50)

/**
 * Mirror of the left shape with top-start square. The right handle's top-left corner sits on the
 * bottom-right of the last text block, so the square corner points at the end of the selection.
 */
private val rightHandleShape = RoundedCornerShape(topStartPercent = 0, topEndPercent = 50, bottomEndPercent = 50, bottomStartPercent = 50)

/**
 * Wrapper around [TextSelectionOverlay] that collects all the necessary state.
 * It also checks if the selection on the current page is non-empty, otherwise it does not display anything.
 */
@Composable
fun TextSelectionOverlayWrapper(
    textSelectionState: TextSelectionState,
    pageIndex: Int,
    textProvider: DocumentTextProvider,
    textSelectionDragChange: TextSelectionDragChange,
) {
    // Supplies this page's zoom state and the two matrices the overlay needs for converting
    // between page and view space.
    val configuration = LocalSinglePageConfig.current

    // Only display the selection on the page it belongs to.
    val selectionState = textSelectionState.selection
    // A null selection, or one that belongs to another page, composes nothing here.
    if (selectionState != null && selectionState.pageIndex == pageIndex) {
        if (!selectionState.isEmpty()) {
            TextSelectionOverlay(
                configuration.zoomState,
                textSelectionState,
                textProvider,
                textSelectionDragChange,
                configuration.pageToViewMatrix,
                configuration.viewToPageMatrix,
            )
        }
    }
}

/**
 * Draws the text selection overlay on top of the current page.
 * Also handles the user interactions.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
fun TextSelectionOverlay(
    zoomState: ZoomState,
    selectionState: TextSelectionState,
    textProvider: DocumentTextProvider,
    textSelectionDragChange: TextSelectionDragChange,
    pageToView: Matrix,
    viewToPage: Matrix,
) {
    // An empty selection returns before any state is remembered, so nothing is drawn and no touch
    // handler is installed.
    if (selectionState.isEmpty()) {
        return
    }
    // A null selection also composes nothing.
    val selection = selectionState.selection ?: return
    // Holds the page-space point tested during the last move; each ACTION_UP sets it back to null.
    val currentlyTestedPoint = remember { mutableStateOf<Offset?>(null) }
    val coroutineScope = rememberCoroutineScope() // Used to modify selection.

    val textSelectionColors = LocalTextSelectionColors.current
    // The brush is rebuilt on each composition from the theme's selection background colour.
    val textSelectionBrush = SolidColor(textSelectionColors.backgroundColor)

    // The finger size is 20dp adjusted for the zoom, so it always has the same size on screen.
    val fingerSize = 20.dp / zoomState.scale
    // Distance around the touch point in which a handle counts as hit.
    val handleSize = 4.dp
    // Example: at zoom scale 2 fingerSize is 10dp of layout, which the 2x zoom turns into 20dp on
    // screen; at density 2.75 that layout size is 27.5px.
    val fingerSizePx = with(LocalDensity.current) { fingerSize.toPx() }

    // Half the handle width, used to nudge the hit-test point sideways and to shift the
    // magnifier's source in the same direction.
    val fingerRadius = fingerSizePx / 2f
    val handleSizePx = with(LocalDensity.current) { handleSize.toPx() }

    // first() and last() throw on an empty list, so this code relies on a non-empty selection
    // having at least one text block.
    val firstRectPageSpace = selection.textBlocks.first()
    val lastRectPageSpace = selection.textBlocks.last()
    // The left handle sits below the first text block, to the left of it; the right handle below the end of the last one.
    val leftHandlePosition =
        pageToView
            .map(
                firstRectPageSpace,
            ).bottomLeft -
            Offset(fingerSizePx, 0f)
    // The right handle's top-left corner is the block's bottom-right. The left handle is moved a
    // full finger width left, so its top-right corner is the first block's bottom-left.
    val rightHandlePosition =
        pageToView
            .map(
                lastRectPageSpace.bottomRight,
            )
    // These rects match the drawn handle boxes and are used only for hit testing on ACTION_DOWN.
    // Example: position (100, 200) with fingerSizePx 27.5 gives the rect (100, 200)–(127.5,
    // 227.5).
    val leftHandleRect = Rect(leftHandlePosition, leftHandlePosition + Offset(fingerSizePx, fingerSizePx))
    val rightHandleRect = Rect(rightHandlePosition, rightHandlePosition + Offset(fingerSizePx, fingerSizePx))

    // Remembered so the same instance stays attached to the interop filter across recompositions;
    // calling it then reaches the view hierarchy that delivered the touches.
    val requestDisallowInterceptTouchEvent = remember { RequestDisallowInterceptTouchEvent() }
    // Last pointer position, used to find the drag direction and to place the magnifier.
    var previousPointerCoordinates by remember { mutableStateOf(Offset.Unspecified) }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .let {
                    // The magnifier is attached only while a handle is being dragged and a pointer
                    // position from an earlier event exists.
                    if (previousPointerCoordinates.isSpecified && selectionState.isDragging() && !selectionState.isEmpty()) {
                        it.then(
                            it.textSelectionMagnifier(
                                previousPointerCoordinates,
                                selectionState,
                                pageToView,
                                zoomState,
                                fingerRadius,
                                LocalDensity.current,
                            ),
                        )
                    } else {
                        it
                    }
                }.pointerInteropFilter(requestDisallowInterceptTouchEvent) { event ->
                    // Undo the zoom to get the point in view coordinates.
                    val point = Offset(event.x, event.y) / zoomState.scale
                    PdfLog.d("TextSelection", "event: $point, zoomState: $zoomState")
                    // The finally block records this point after every event, including early
                    // returns, so the next move can compare against it.
                    try {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // Check if this event is within a certain distance of the handles, in which case we start dragging the handle.
                                val pointerRect = Rect(point, point).inflate(handleSizePx)
                                // The pointer box is the touch point grown by handleSizePx on each
                                // side, for example 22 by 22 px when handleSizePx is 11. The left
                                // handle is tested first, so it wins when the box overlaps both
                                // handles.
                                when {
                                    pointerRect.overlaps(leftHandleRect) -> {
                                        // The drag state changes later, in the coroutine;
                                        // returning true right away claims the gesture, so the
                                        // following move events reach this handler.
                                        coroutineScope.launch {
                                            textSelectionDragChange.onDragChanged(TextSelectionState.DragHandle.LEFT)
                                        }
                                    }
                                    pointerRect.overlaps(rightHandleRect) -> {
                                        coroutineScope.launch {
                                            textSelectionDragChange.onDragChanged(TextSelectionState.DragHandle.RIGHT)
                                        }
                                    }
                                    else -> return@pointerInteropFilter false
                                }
                                // When user touches the handle, we don't want the parent to intercept move events.
                                requestDisallowInterceptTouchEvent(true)
                                return@pointerInteropFilter true
                            }
                            // Every ACTION_UP resets the drag to NONE, whether or not a handle was
                            // held. ACTION_CANCEL falls to the else branch, returns false and
                            // leaves the drag state unchanged.
                            MotionEvent.ACTION_UP -> {
                                currentlyTestedPoint.value = null
                                // The drag has ended.
                                coroutineScope.launch {
                                    textSelectionDragChange.onDragChanged(TextSelectionState.DragHandle.NONE)
                                }
                                return@pointerInteropFilter true
                            }
                            MotionEvent.ACTION_MOVE -> {
                                // Moves while no handle is held are not consumed, so other
                                // handlers can process them.
                                if (!selectionState.isDragging()) {
                                    return@pointerInteropFilter false
                                }

                                // Find which handle we are dragging.
                                val (y, offset) =
                                    when {
                                        // Each branch returns the vertical centre of the block at
                                        // the dragged end, in page space, as a fallback row. It
                                        // also returns a view-space nudge: with fingerSizePx 27.5,
                                        // a left-handle drag at (150, 300) is tested at (163.75,
                                        // 272.5) before mapping.
                                        selectionState.isDraggingLeft() -> {
                                            // Shift a bit to the right and up to match the finger drag.
                                            firstRectPageSpace.center.y to Offset(fingerRadius, -fingerSizePx)
                                        }
                                        selectionState.isDraggingRight() -> {
                                            // Shift a bit to the left and up to match the finger drag.
                                            lastRectPageSpace.center.y to Offset(-fingerRadius, -fingerSizePx)
                                        }
                                        else -> return@pointerInteropFilter true
                                    }

                                // The nudge is added in view space and only then mapped to page
                                // space, so its size does not depend on the page's scaling.
                                val transformedPoint = viewToPage.map(point + offset)

                                // The direction comes from horizontal movement since the previous
                                // event. Without an earlier point it counts as moving right.
                                val isDraggingDirectionLeft =
                                    if (previousPointerCoordinates.isSpecified) {
                                        point.x < previousPointerCoordinates.x
                                    } else {
                                        false
                                    }

                                currentlyTestedPoint.value = transformedPoint

                                val hitTestCharIndex =
                                    textProvider
                                        .getCharIndexAt(
                                            selection.pageIndex,
                                            transformedPoint.x,
                                            transformedPoint.y,
                                        ).let {
                                            // A miss, for example between two lines, is retried at
                                            // the same x on the centre line of the dragged end's
                                            // block, so the finger stays on that row.
                                            if (it == -1) {
                                                // Try testing on the center of the character rect, because the touch might be
                                                // between rows, so it returns -1, while it's on the correct line.
                                                textProvider.getCharIndexAt(selection.pageIndex, transformedPoint.x, y)
                                            } else {
                                                it
                                            }
                                        }

                                PdfLog.d("TextSelection", "Pointer at char index: $hitTestCharIndex")

                                // Nothing changes when no character is found, or when the
                                // character is a carriage return or line feed, so a handle never
                                // stops on a line break.
                                if (hitTestCharIndex == -1 || "\r\n".contains(textProvider.getPageText(selection.pageIndex, hitTestCharIndex, 1))) {
                                    return@pointerInteropFilter true
                                }

                                // A character with no rect cannot be split into halves, so the
                                // event is consumed and ignored.
                                val charRect = textProvider.getPageTextRects(selection.pageIndex, hitTestCharIndex, 1, false).firstOrNull()
                                if (charRect == null) {
                                    return@pointerInteropFilter true
                                }
                                val characterCenterX = (charRect.left + charRect.right) / 2f
                                // The selection snaps to the character boundary nearest the
                                // pointer. Example: a char spanning x 40 to 50 has its centre at
                                // 45; a point at x 47 selects from hitTestCharIndex + 1.
                                val selectionCharIndex = if (transformedPoint.x > characterCenterX) hitTestCharIndex + 1 else hitTestCharIndex

                                var nativeStart = selection.start
                                var nativeEnd = selection.end
                                // A LEFT drag moves the start; any other handle value moves the
                                // end.
                                if (selectionState.draggedHandle == TextSelectionState.DragHandle.LEFT) {
                                    nativeStart = selectionCharIndex
                                } else {
                                    nativeEnd = selectionCharIndex
                                }

                                // A range whose start equals its end would be empty, so such a
                                // move is ignored and the old selection stays.
                                if (nativeStart == nativeEnd) {
                                    return@pointerInteropFilter true
                                }

                                // The handle was dragged past the other one, so flip the dragged handle as well before selecting.
                                if (nativeStart > nativeEnd) {
                                    val tmp = nativeStart
                                    nativeStart = nativeEnd
                                    nativeEnd = tmp
                                    val dragHandle = selectionState.draggedHandle.flip()
                                    // The swap is applied only when the motion agrees with the
                                    // crossing. Example: start 10, end 20, the right handle
                                    // dragged to 8 while moving left gives 8 to 10 and the drag
                                    // passes to the flipped handle; the same position reached
                                    // while moving right is ignored.
                                    if ((isDraggingDirectionLeft && selectionState.isDraggingRight()) ||
                                        (!isDraggingDirectionLeft && selectionState.isDraggingLeft())
                                    ) {
                                        coroutineScope.launch {
                                            textSelectionDragChange.onDragChanged(dragHandle)
                                        }
                                    } else {
                                        // Don't flip while the pointer moves in the opposite direction.
                                        return@pointerInteropFilter true
                                    }
                                }

                                // The new range is set asynchronously. Once it recomposes with the
                                // new text blocks, the handles and the highlight follow it.
                                coroutineScope.launch {
                                    PdfLog.d("TextSelection", "selecting start: $nativeStart, end: $nativeEnd")
                                    selectionState.setSelection(selection.pageIndex, nativeStart, nativeEnd)
                                }
                            }
                            else -> return@pointerInteropFilter false
                        }
                    } finally {
                        // This update runs even when the branch above returns early, because it
                        // sits in the finally block.
                        previousPointerCoordinates = point
                    }
                    // Reached only by moves that got as far as launching a new selection; they are
                    // consumed.
                    return@pointerInteropFilter true
                }.drawBehind {
                    // Draw the text blocks in page coordinates.
                    withTransform({
                        // Text blocks are stored in page coordinates, so drawing through
                        // pageToView puts them in view space. Being drawn behind, they appear
                        // under the handle boxes.
                        transform(pageToView)
                    }) {
                        for (currentRect in selection.textBlocks) {
                            drawRect(
                                brush = textSelectionBrush,
                                topLeft = currentRect.topLeft,
                                size = currentRect.size,
                            )
                        }
                    }
                },
    ) {
        // The handle being dragged is hidden while the finger moves it, and the magnifier is shown
        // during the drag.
        if (!selectionState.isDraggingLeft()) {
            Box(
                modifier =
                    Modifier
                        .size(fingerSize)
                        .offset { IntOffset(leftHandlePosition.x.roundToInt(), leftHandlePosition.y.roundToInt()) }
                        .background(textSelectionColors.handleColor, shape = leftHandleShape),
            )
        }

        // Same as the left handle: the right box is hidden while the right handle is dragged.
        if (!selectionState.isDraggingRight()) {
            Box(
                modifier =
                    Modifier
                        .size(fingerSize)
                        .offset { IntOffset(rightHandlePosition.x.roundToInt(), rightHandlePosition.y.roundToInt()) }
                        .background(textSelectionColors.handleColor, shape = rightHandleShape),
            )
        }
    }
}

/**
 * Builds a magnifier over the text block at the dragged end. Its zoom makes that text fill the
 * 50dp height. Example: a block 10 view px tall at zoom 2 and density 2 is 20px, which is 10dp,
 * giving a zoom of 50 / 10 = 5.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun Modifier.textSelectionMagnifier(
    position: Offset,
    selectionState: TextSelectionState,
    pageToViewMatrix: Matrix,
    zoomState: ZoomState,
    testPointXOffsetFromTouch: Float,
    density: Density,
): Modifier {
    // Without a selection, a plain Modifier is returned and no magnifier is added.
    val selection = selectionState.selection ?: return Modifier
    // The text block next to the dragged handle, in view coordinates.
    val handleTextBlock =
        pageToViewMatrix.map(
            if (selectionState.isDraggingLeft()) {
                selection.textBlocks.first()
            } else {
                selection.textBlocks.last()
            },
        )
    val magnifierSize = DpSize(width = 120.dp, height = 50.dp)
    // Multiplying by the zoom scale measures the text's height as shown on screen, then converts
    // it to dp to compare with the magnifier size.
    val textHeight = with(density) { (handleTextBlock.size.height * zoomState.scale).toDp() }
    // Text taller than the magnifier is not magnified.
    if (textHeight > magnifierSize.height) {
        return Modifier
    }
    // Zoom so that the text fills the height of the magnifier.
    val modifierZoom = magnifierSize.height / textHeight

    // Make it rounded and elevate it above.
    val cornerRadius = magnifierSize.height / 2
    val elevation = 4.dp

    // Both centres multiply by the zoom scale, undoing the division done in the touch handler. The
    // source sits on the block's centre line, moved half a finger toward the same side as the
    // hit-test nudge. The magnifier is centred half its height above the block's top, so its
    // bottom edge meets the top of the text.
    return this.magnifier(
        sourceCenter = {
            Offset(
                position.x + if (selectionState.isDraggingLeft()) testPointXOffsetFromTouch else -testPointXOffsetFromTouch,
                handleTextBlock.center.y,
            ) * zoomState.scale
        },
        magnifierCenter = {
            // Just above the text that is being looked at.
            Offset(
                position.x * zoomState.scale,
                handleTextBlock.top * zoomState.scale - (magnifierSize.height / 2).toPx(),
            )
        },
        zoom = modifierZoom,
        size = magnifierSize,
        cornerRadius = cornerRadius,
        elevation = elevation,
    )
}
