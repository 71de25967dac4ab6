package com.pspdfkit.internal.annotations

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

/** What the annotation list shows. */
data class AnnotationsListState(
    val annotations: List<ListItem> = emptyList(),
    val isLoadingAnnotations: Boolean = false,
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val configuration: PdfConfiguration? = null,
    val canEditAnnotations: Boolean = false,
    val annotationEditingEnabled: Boolean = true,
    val annotationListReorderingEnabled: Boolean = false,
    val visible: Boolean = false,
)
