package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableFloatState

/**
 * Sets the vertical offset of the per page navigation slider.
 *
 * @param offsetY The vertical offset of the per page navigation head.
 */
internal class PerPageOffsetYSetter(private val offsetY: MutableFloatState): (Float, Float) -> Unit {
    /**
     * The offset is overwritten directly, with no clamping to the foundation height.
     */
    override fun invoke(newOffsetY: Float, lastOffsetY: Float) {
        offsetY.floatValue = newOffsetY
    }
}
