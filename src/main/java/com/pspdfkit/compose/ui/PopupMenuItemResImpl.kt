/*
 * Wraps a string resource as a popup menu item, resolving its label once, at construction, through
 * the given Context.
 */
package com.pspdfkit.compose.ui

import android.content.Context
import androidx.annotation.StringRes

data class PopupMenuItemResImpl(
    val context: Context,
    @StringRes val textId: Int,
    override val action: () -> Unit,
) : PopupMenuItem {
    override val text: String = context.getString(textId)
}
