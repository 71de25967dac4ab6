/*
 * Groups the main toolbar, settings and document info color schemes into one value.
 */
package com.pspdfkit.compose.theme

internal data class UiColorScheme(
    val mainToolbar: MainToolbarColors,
    val settingsColorScheme: SettingsColorScheme,
    val documentInfoColorScheme: DocumentInfoColorScheme,
)
