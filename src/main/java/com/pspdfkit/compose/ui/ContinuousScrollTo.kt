package com.pspdfkit.compose.ui

import androidx.compose.foundation.ScrollState

/**
 * A way to scroll to a new position in the document.
 *
 * @param scrollState The current [ScrollState].
 * @param newVal The new position to scroll to.
 */
internal suspend fun scrollContinuousTo(scrollState: ScrollState, newVal: Float) {
    // toInt truncates toward zero, so 12.9f scrolls to pixel 12.
    scrollState.scrollTo(newVal.toInt())
}
