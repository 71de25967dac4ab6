/*
 * Counts down SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS, with that same value as the tick
 * interval, then hides the scrollbar through the shared visibility state.
 */
package com.pspdfkit.compose.ui

import android.os.CountDownTimer
import androidx.compose.runtime.MutableState
import com.pspdfkit.compose.ui.components.SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS

/**
 * Timer for hiding the scroll bars in non-per-page modes.
 */
internal class ContinuousScrollbarTimer(private val scrollbarVisible: MutableState<Boolean>) : CountDownTimer(SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS, SCROLLBAR_VISIBILITY_DURATION_MILLISECONDS) {
    override fun onTick(millisUntilFinished: Long) {
        // Do nothing.
    }

    override fun onFinish() {
        // Setting the shared state to false hides the bar for whatever reads it.
        scrollbarVisible.value = false
    }
}
