package com.pspdfkit.compose.state

/** How the selection overlay tells which handle the finger drags. */
interface TextSelectionDragChange {
    suspend fun onDragChanged(handle: TextSelectionState.DragHandle)
}
