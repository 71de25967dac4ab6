package com.pspdfkit.compose.ui

/** An item of a popup menu: its text and what a click on it does. */
interface PopupMenuItem {
    val text: String
    val action: () -> Unit
}
