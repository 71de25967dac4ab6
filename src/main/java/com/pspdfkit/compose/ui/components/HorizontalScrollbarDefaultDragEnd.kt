/*
 * Drag-end callback that does nothing, for callers needing no end action.
 */
package com.pspdfkit.compose.ui.components

internal object HorizontalScrollbarDefaultDragEnd : () -> Unit {
    override fun invoke() = Unit
}
