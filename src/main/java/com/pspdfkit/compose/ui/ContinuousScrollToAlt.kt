package com.pspdfkit.compose.ui

import androidx.compose.foundation.ScrollState

/**
 * An alternative way to scroll to a new position in the document.
 *
 * @param scrollState The current [ScrollState].
 * @param newVal The new position to scroll to.
 */
internal suspend fun scrollContinuousToAlt(scrollState: ScrollState, newVal: Float) {
    // Fractional positions are truncated, so 7.6f scrolls to pixel 7.
    scrollState.scrollTo(newVal.toInt())
}
