/*
 * Draws a short label, such as a page number, in white on a rounded, translucent dark-grey plate
 * at the bottom centre of the given box.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/** A page label at the bottom centre of its box. */
@Composable
fun IndexView(scope: BoxScope, text: String, padding: PaddingValues) {
    with(scope) {
        // Modifier order matters: the outer padding spaces the plate from the box edge and stays
        // uncoloured, while the inner padding sits inside the background around the text.
        BasicText(
            text = text,
            style = TextStyle(color = Color.White),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(padding)
                .background(Color.DarkGray.copy(alpha = 0.8f), RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}
