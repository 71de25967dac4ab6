package com.pspdfkit.compose.ui

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Setter for the isDragging boolean.
 *
 * @param isDragging The boolean that is set to true when the user is dragging.
 */
internal class PerPageDraggingSetter(private val isDragging: MutableState<AtomicBoolean>): (Boolean) -> Unit {
    /**
     * This mutates the AtomicBoolean in place, so the state's value object is never replaced.
     */
    override fun invoke(value: Boolean) {
        isDragging.value.set(value)
    }

}
