package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

/** The colours of the main toolbar. */
internal data class MainToolbarColors(
    val backgroundColor: Color,
    val textColor: Color,
)
