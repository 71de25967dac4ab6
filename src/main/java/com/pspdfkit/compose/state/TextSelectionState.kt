/*
 * Holds one page's text selection and the dragged handle as Compose state, so readers recompose
 * when either changes. setSelection fetches the selection's rectangles from the text provider, and
 * the overlay reports the handle through onDragChanged.
 */
package com.pspdfkit.compose.state

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import com.pspdfkit.compose.provider.DocumentTextProvider

/** The text selected on one page, with its blocks in PDF coordinates, and the handle being dragged. */
@Stable
class TextSelectionState(private val textProvider: DocumentTextProvider) : TextSelectionDragChange {

    data class Selection(
        val pageIndex: Int,
        val start: Int,
        val end: Int,
        val textBlocks: List<Rect>,
    ) {
        /**
         * Empty when the range has no characters, such as start 7 and end 7, or when the provider
         * gave no rectangles.
         */
        fun isEmpty() = start >= end || textBlocks.isEmpty()
    }

    enum class DragHandle {
        LEFT,
        RIGHT,
        NONE;

        fun flip() = when (this) {
            LEFT -> RIGHT
            RIGHT -> LEFT
            NONE -> NONE
        }
    }

    var selection by mutableStateOf<Selection?>(null)
        private set

    var draggedHandle by mutableStateOf(DragHandle.NONE)
        private set

    /**
     * No selection at all also counts as empty.
     */
    fun isEmpty() = selection?.isEmpty() ?: true

    fun isDragging() = draggedHandle != DragHandle.NONE

    fun isDraggingLeft() = draggedHandle == DragHandle.LEFT

    fun isDraggingRight() = draggedHandle == DragHandle.RIGHT

    /** Selects the characters from start to end (exclusive) of the page. */
    suspend fun setSelection(pageIndex: Int, start: Int, end: Int) {
        // Length is end minus start, so start 5 and end 12 ask for 7 characters from index 5,
        // merged into line rectangles.
        selection = Selection(pageIndex, start, end, textProvider.getPageTextRects(pageIndex, start, end - start, true))
    }

    override suspend fun onDragChanged(handle: DragHandle) {
        draggedHandle = handle
    }
}
