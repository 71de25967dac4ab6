package com.pspdfkit.compose.ui

import android.os.CountDownTimer
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.compose.ui.components.SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS
import com.pspdfkit.configuration.compose.SdkConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Updates the scroll state for per-page documents.
 * This function is called when the scroll state changes.
 *
 * @param pageCount The total number of pages in the document.
 * @param config The SDKConfiguration for the document.
 * @param pager The PagerState for the document.
 * @param isDragging A MutableState indicating whether the user is currently dragging the scroll handle.
 * @param foundation A State providing the IntSize of the foundation layer.
 * @param offsetX A MutableFloatState for the horizontal scroll offset.
 * @param offsetY A MutableFloatState for the vertical scroll offset.
 * @param isScrollbarVisible A MutableState indicating whether the scroll bar should be visible.
 * @param hideScrollbarTimer A MutableState for the CountDownTimer used to hide the scroll bar automatically.
 */
internal fun updatePerPageScroll(
    pageCount: Int,
    config: SdkConfiguration,
    pager: PagerState,
    isDragging: MutableState<AtomicBoolean>,
    foundation: State<IntSize>,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    isScrollbarVisible: MutableState<Boolean>,
    hideScrollbarTimer: MutableState<CountDownTimer?>
) {
    // return early if the page count is 0
    if (pageCount == 0) return

    // if the user is not currently dragging the scroll handle, update the scroll offset
    if (!isDragging.value.get()) {
        if (config.scrollDirection == PageScrollDirection.HORIZONTAL) {
            // Dividing by pageCount - 1 maps the last page to the full width, and a single page
            // divides by 1 instead of zero. This is integer division: width 1000 with 5 pages
            // gives 250.
            val pageWidth = foundation.value.width / (pageCount - 1).coerceAtLeast(1)
            // Page 2 at offset 0.5 gives 250 * 2.5 = 625, clamped to the width.
            offsetX.floatValue = (pageWidth * (pager.currentPage + pager.currentPageOffsetFraction))
                .coerceIn(0f, foundation.value.width.toFloat())
        } else {
            // This uses the same mapping as the horizontal case, based on the height.
            val pageHeight = foundation.value.height / (pageCount - 1).coerceAtLeast(1)
            offsetY.floatValue = (pageHeight * (pager.currentPage + pager.currentPageOffsetFraction))
                .coerceIn(0f, foundation.value.height.toFloat())
        }
    }

    // show the scroll bar and start the timer that hides it automatically
    isScrollbarVisible.value = true
    // Cancelling the previous timer means only the latest one hides the bar, so an older timer
    // cannot hide it early.
    hideScrollbarTimer.value?.cancel()
    hideScrollbarTimer.value = object : CountDownTimer(SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS, SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS) {
        override fun onTick(millisUntilFinished: Long) {
            // nothing
        }

        override fun onFinish() {
            isScrollbarVisible.value = false
        }
    }.start()
}
