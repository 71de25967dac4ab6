/*
 * Stores the height of each reported size in the shared headY int state.
 */
package com.pspdfkit.compose.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

internal class HeadYSizeHandler(
    private val headY: MutableIntState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        headY.intValue = size.height
    }
}
