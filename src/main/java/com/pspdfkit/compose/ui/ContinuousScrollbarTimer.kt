package com.pspdfkit.compose.ui

import android.os.CountDownTimer
import androidx.compose.runtime.MutableState

/**
 * Timer for hiding the scroll bars in non-per-page modes.
 */
internal class ContinuousScrollbarTimer(private val scrollbarVisible: MutableState<Boolean>) : CountDownTimer(3000L, 3000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Do nothing.
    }

    /**
     * The interval equals the 3000 ms duration, so only onFinish matters, and it hides the scroll
     * bar.
     */
    override fun onFinish() {
        scrollbarVisible.value = false
    }
}
