/*
 * Runs a single 3000 ms countdown whose tick interval equals its length, so onTick has nothing to
 * do, and only onFinish acts by setting the shared visibility state to false.
 */
package com.pspdfkit.compose.ui.components

import android.os.CountDownTimer

import androidx.compose.runtime.MutableState

internal const val SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS = 3000L

/**
 * Hides the scrollbar once the timer runs out.
 */
class ScrollbarVisibilityTimer(private val isScrollbarVisible: MutableState<Boolean>) : CountDownTimer(SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS, SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS) {

    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        isScrollbarVisible.value = false
    }
}
