/*
 * Detects horizontal drags and maps each phase to a handler. isDragging becomes true on start and
 * false on end or cancel, onDragEnd runs in both cases, and onDrag receives each delta.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectHorizontalScrollbarDrag(
    isDragging: (Boolean) -> Unit,
    onDragEnd: () -> Unit,
    onDrag: (Float) -> Unit,
) {
    detectHorizontalDragGestures(
        onDragStart = HorizontalDragStart(isDragging),
        onDragEnd = HorizontalDragEnd(isDragging, onDragEnd),
        onDragCancel = HorizontalDragCancel(isDragging, onDragEnd),
        onHorizontalDrag = HorizontalDrag(onDrag),
    )
}
