package com.pspdfkit.configuration.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.pspdfkit.configuration.page.PageScrollDirection

/** Configures the Compose document views. */
data class SdkConfiguration(
    val scrollbarConfiguration: ScrollbarConfiguration = ScrollbarConfiguration(),
    val scrollDirection: PageScrollDirection = PageScrollDirection.HORIZONTAL,
)

/**
 * Scrollbars hide 3 s after their last move when [autoHide] is set. A head that is null is drawn
 * as the default one.
 */
data class ScrollbarConfiguration(
    val autoHide: Boolean = true,
    val verticalAlignment: Alignment = Alignment.CenterEnd,
    val horizontalAlignment: Alignment = Alignment.BottomCenter,
    val verticalScrollHead: (@Composable () -> Unit)? = null,
    val horizontalScrollHead: (@Composable () -> Unit)? = null,
)
