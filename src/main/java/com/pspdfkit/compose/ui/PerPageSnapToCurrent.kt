package com.pspdfkit.compose.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Animates the pager back to its current page.
 *
 * @param pager The PagerState for the document.
 */
internal suspend fun snapPerPageToCurrent(pager: PagerState) {
    // Animates away any leftover page offset, settling on currentPage.
    pager.animateScrollToPage(pager.currentPage)
}
