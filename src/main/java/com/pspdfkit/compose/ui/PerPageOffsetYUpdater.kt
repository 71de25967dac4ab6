/*
 * Moves the per-page scroll head by a drag delta and scrolls the pager to match; offsetY is shared
 * state, and each call launches a separate pager scroll in the given scope.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Updates the vertical offset of the per page scroll bar and the pager state when it changes.
 */
internal class PerPageOffsetYUpdater(
    private val pageCount: Int,
    private val scope: CoroutineScope,
    private val offsetY: MutableFloatState,
    private val foundation: State<IntSize>,
    private val pager: PagerState
): (Float) -> Unit {
    override fun invoke(delta: Float) {
        offsetY.floatValue =
        (offsetY.floatValue + delta)
            .coerceIn(0f, foundation.value.height.toFloat())
        // Turns the clamped offset into a fractional page position: an offset of 150 on a 300-high
        // foundation with 5 pages gives 150/300*4 = 2.0.
        val offsetFraction = offsetY.floatValue / foundation.value.height * (pageCount - 1)
        scope.launch {
            pager.scrollToPage(offsetFraction.toInt(), offsetFraction.pageOffset())
        }
    }
}
