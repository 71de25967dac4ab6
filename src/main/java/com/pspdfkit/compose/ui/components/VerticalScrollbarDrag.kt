/*
 * Connects a vertical drag detector to the scrollbar's callbacks, handing isDragging to the start,
 * end and cancel handlers and onDrag to the drag handler.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectVerticalScrollbarDrag(
    isDragging: (Boolean) -> Unit,
    onDragEnd: () -> Unit,
    onDrag: (Float) -> Unit,
) {
    // A cancelled drag gets the same onDragEnd as a finished one.
    detectVerticalDragGestures(
        onDragStart = VerticalDragStart(isDragging),
        onDragEnd = VerticalDragEnd(isDragging, onDragEnd),
        onDragCancel = VerticalDragCancel(isDragging, onDragEnd),
        onVerticalDrag = VerticalDrag(onDrag),
    )
}
