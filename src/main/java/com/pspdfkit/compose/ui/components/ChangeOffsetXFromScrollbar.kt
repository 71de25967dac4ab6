package com.pspdfkit.compose.ui.components

import com.pspdfkit.internal.ui.composables.ZoomState

/**
 * The head and the page move in opposite directions, so the offset is negated. For example,
 * newX -200 is passed as 200.
 */
internal suspend fun changeOffsetXFromScrollbar(
    zoomState: ZoomState,
    newX: Float,
) = zoomState.changeOffsetX(-newX)
