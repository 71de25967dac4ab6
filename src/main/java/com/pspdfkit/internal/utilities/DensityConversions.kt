/*
 * Converts raw pixels to density-independent pixels.
 */
package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * 300 px at density 2 gives 150 dp.
 */
fun pxToDp(px: Float, density: Density): Dp = with(density) { px.toDp() }
