package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

/** The colours of the document info screen. */
internal data class DocumentInfoColorScheme(
    val background: Color,
    val titleTextColor: Color,
    val labelTextColor: Color,
)
