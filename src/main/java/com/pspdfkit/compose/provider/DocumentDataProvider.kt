package com.pspdfkit.compose.provider

import com.pspdfkit.utils.Size

/** Gives the composables a document's pages. Handed in by the library's caller. */
interface DocumentDataProvider {
    val pageCount: Int

    /** The size of the page in PDF points, or null when the page has none. */
    fun getPageSize(pageIndex: Int): Size?
}
