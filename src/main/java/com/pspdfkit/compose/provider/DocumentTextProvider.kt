package com.pspdfkit.compose.provider

import androidx.compose.ui.geometry.Rect

/** Gives the composables a document's text, in PDF coordinates. Handed in by the library's caller. */
interface DocumentTextProvider {
    /** The index of the character at the point, or -1 when there is none. */
    fun getCharIndexAt(pageIndex: Int, x: Float, y: Float): Int

    fun getPageText(pageIndex: Int, index: Int, length: Int): String

    /** The rectangles of the characters from index on, merged into lines when markupRects is set. */
    fun getPageTextRects(pageIndex: Int, index: Int, length: Int, markupRects: Boolean): List<Rect>
}
