package com.pspdfkit.compose.ui.components

import com.pspdfkit.internal.ui.composables.ZoomState

/**
 * Inverts the scrollbar position. For example, newY 0.25 is passed as 0.75.
 */
internal suspend fun changeOffsetYFromScrollbar(
    zoomState: ZoomState,
    newY: Float,
) = zoomState.changeOffsetY(1 - newY)
