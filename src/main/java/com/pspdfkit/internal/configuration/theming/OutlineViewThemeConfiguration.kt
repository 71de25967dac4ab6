package com.pspdfkit.internal.configuration.theming

import androidx.annotation.ColorInt

/** The colours of the outline view, which shows the annotation list. */
data class OutlineViewThemeConfiguration(
    @ColorInt val backgroundColor: Int,
    @ColorInt val textColor: Int,
)
