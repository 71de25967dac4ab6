/*
 * Stores the width of each reported size in the shared headX int state.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

internal class HeadXSizeHandler(
    private val headX: MutableIntState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        headX.intValue = size.width
    }
}
