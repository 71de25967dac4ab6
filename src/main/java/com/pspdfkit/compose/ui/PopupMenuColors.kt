package com.pspdfkit.compose.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The colours of a popup menu: its container and the text of its items. */
data class PopupMenuColors(
    val containerColor: Color,
    val textColor: Color,
) {
    companion object {
        /** A light or dark surface, following the system theme, with text that reads on it. */
        @Composable
        fun defaultFromSurface(): PopupMenuColors =
            if (isSystemInDarkTheme()) {
                PopupMenuColors(containerColor = Color(0xFF2B2B2B), textColor = Color.White)
            } else {
                PopupMenuColors(containerColor = Color.White, textColor = Color(0xFF1F1F1F))
            }
    }
}
