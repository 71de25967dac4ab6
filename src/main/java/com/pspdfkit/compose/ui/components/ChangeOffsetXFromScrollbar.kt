package com.pspdfkit.compose.ui.components

import com.pspdfkit.internal.ui.composables.ZoomState

/**
 * Inverts the scrollbar position. For example, newX 0.25 is passed as 0.75.
 */
internal suspend fun changeOffsetXFromScrollbar(
    zoomState: ZoomState,
    newX: Float,
) = zoomState.changeOffsetX(1 - newX)
