/*
 * Drag-end callback that does nothing, for callers needing no end action.
 */
package com.pspdfkit.compose.ui.components

internal object VerticalScrollbarDefaultDragEnd : () -> Unit {
    override fun invoke() = Unit
}
