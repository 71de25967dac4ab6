package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.Annotation

/** An item of the annotation list. */
sealed class ListItem {
    abstract val pageIndex: Int

    data class PageHeaderListItem(override val pageIndex: Int) : ListItem()

    data class AnnotationListItem(val annotation: Annotation) : ListItem() {
        override val pageIndex: Int
            get() = annotation.pageIndex
    }

    /** Closes the list, after every page. */
    data object FooterListItem : ListItem() {
        override val pageIndex = Int.MAX_VALUE
    }
}
