package com.pspdfkit.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * This data class defines the appearance of a
 * [PopupMenu]. It consists of the following:
 * @param colors see [PopupMenuColors] for all configurable properties.
 * @param elevation elevation in dp of the menu container.
 * @param shape The shape of the menu's container.
 * @param containerHorizontalPadding the horizontal padding of the drop down menu
 * @param animationDuration the duration of the menu's animation.
 */
public data class PopupMenuAppearance(
    val colors: PopupMenuColors,
    val elevation: Dp = 3.dp,
    val shape: Shape = RoundedCornerShape(8.dp),
    val containerHorizontalPadding: Dp = 8.dp,
    val animationDuration: Int = 500
) {
    public companion object {
        /**
         * Callable only from composition because the colors come from
         * PopupMenuColors.defaultFromSurface(); every other property keeps its constructor
         * default.
         */
        @Composable
        public fun default(): PopupMenuAppearance =
            PopupMenuAppearance(
                colors = PopupMenuColors.defaultFromSurface()
            )
    }
}
