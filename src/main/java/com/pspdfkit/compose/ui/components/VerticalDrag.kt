/*
 * Passes each vertical drag amount to onDrag and ignores the pointer change itself.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.ui.input.pointer.PointerInputChange

internal class VerticalDrag(
    private val onDrag: (Float) -> Unit,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) = onDrag(dragAmount)
}
