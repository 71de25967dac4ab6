/*
 * Pairs an SdkConfiguration with a page count, defaulting to a default SdkConfiguration and zero
 * pages.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.Immutable
import com.pspdfkit.configuration.compose.SdkConfiguration

@Immutable
internal data class DocumentConfiguration(
    val sdkConfiguration: SdkConfiguration = SdkConfiguration(),
    val pageCount: Int = 0
)
