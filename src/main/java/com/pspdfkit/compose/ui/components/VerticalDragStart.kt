/*
 * Sets the dragging flag when a vertical drag starts, ignoring the offset.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.ui.geometry.Offset

internal class VerticalDragStart(
    private val isDragging: (Boolean) -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) = isDragging(true)
}
