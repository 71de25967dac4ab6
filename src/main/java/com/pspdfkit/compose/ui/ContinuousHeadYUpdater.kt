package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

/**
 * A way to update the y position of the scrollable head.
 *
 * @param headY The current y position of the scrollable head.
 */
internal class ContinuousHeadYUpdater(private val headY: MutableIntState) : (IntSize) -> Unit {
    /**
     * The head y always follows the foundation height each time a new size is reported.
     */
    override fun invoke(foundationSize: IntSize) {
        headY.intValue = foundationSize.height
    }
}
