/*
 * Holds the colors of a settings view: selected and unselected states, background, divider and
 * text.
 */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

internal data class SettingsColorScheme(
    val selectedColor: Color,
    val unselectedColor: Color,
    val unselectedTextColor: Color,
    val background: Color,
    val dividerColor: Color,
    val titleTextColor: Color,
    val labelTextColor: Color,
)
