package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

/**
 * A way to update the x position of the scrollable head.
 *
 * @property headX The current x position of the scrollable head.
 */
internal class ContinuousHeadXUpdater(private val headX: MutableIntState) : (IntSize) -> Unit {
    /**
     * The head x always follows the foundation width each time a new size is reported.
     */
    override fun invoke(foundationSize: IntSize) {
        headX.intValue = foundationSize.width
    }
}
