package com.pspdfkit.compose.ui.components

import com.pspdfkit.internal.ui.composables.ZoomState

/**
 * The head and the page move in opposite directions, so the offset is negated. For example,
 * newY -200 is passed as 200.
 */
internal suspend fun changeOffsetYFromScrollbar(
    zoomState: ZoomState,
    newY: Float,
) = zoomState.changeOffsetY(-newY)
