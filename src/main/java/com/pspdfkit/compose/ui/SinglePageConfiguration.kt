/*
 * Groups a single page's zoom state, page-to-view and view-to-page matrices, and container size;
 * defaults are identity matrices and zero size.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.unit.IntSize
import com.pspdfkit.internal.ui.composables.ZoomState

data class SinglePageConfiguration(
    val zoomState: ZoomState = ZoomState(),
    val pageToViewMatrix: Matrix = Matrix(),
    val viewToPageMatrix: Matrix = Matrix(),
    val containerSize: IntSize = IntSize.Zero,
)
