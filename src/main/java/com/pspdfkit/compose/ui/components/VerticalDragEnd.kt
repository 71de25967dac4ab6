/*
 * On a finished drag, clears the dragging flag first, then calls onDragEnd.
 */
package com.pspdfkit.compose.ui.components

internal class VerticalDragEnd(
    private val isDragging: (Boolean) -> Unit,
    private val onDragEnd: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        isDragging(false)
        onDragEnd()
    }
}
