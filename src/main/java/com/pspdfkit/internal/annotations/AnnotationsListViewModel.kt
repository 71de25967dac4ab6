/*
 * Keeps the annotation list screen's UI state in one immutable state flow that callers observe
 * through state. Each public method changes only its own fields by calling copy inside update,
 * which retries atomically, so concurrent calls don't overwrite each other's changes.
 * updateAnnotations is the only method that reshapes data: it sorts the incoming items by page and
 * inserts page headers. Factory builds the model with no arguments.
 */
package com.pspdfkit.internal.annotations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AnnotationsListViewModel : ViewModel() {

    private val _state = MutableStateFlow(AnnotationsListState())

    val state: StateFlow<AnnotationsListState> = _state.asStateFlow()

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update { it.copy(themeConfiguration = themeConfiguration) }
    }

    fun updateAnnotations(annotations: List<ListItem>, isLoadingAnnotations: Boolean) {
        // sortedBy is stable, so items on the same page keep their incoming order. Header and
        // footer items from the caller are dropped, and new headers are built here. For example,
        // pages [2, 0, 2] become header 0, item, header 2, item, item.
        annotations.sortedBy { it.pageIndex }.let { sortedAnnotations ->
            val items = mutableListOf<ListItem>()
            // The new items replace the current list, so the first page group always gets its header.
            var lastPageIndex = -1

            sortedAnnotations.forEach { annotation ->
                if (
                    annotation !is ListItem.PageHeaderListItem &&
                        annotation !is ListItem.FooterListItem
                ) {
                    // Add the page header only if the page has annotations
                    val pageIndex = annotation.pageIndex

                    // Items with a negative page index sort first and are added without a header.
                    if (pageIndex != lastPageIndex && pageIndex > -1) {
                        items += ListItem.PageHeaderListItem(pageIndex = pageIndex)
                        lastPageIndex = pageIndex
                    }

                    items += annotation
                }
            }

            _state.update {
                it.copy(annotations = items, isLoadingAnnotations = isLoadingAnnotations)
            }
        }
    }

    fun setDocumentConfigurations(
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?
    ) {
        // Editing is allowed only when the document and the configuration are both present and the
        // feature check passes. Passing null for either one turns editing off.
        val canEditAnnotations =
            configuration != null &&
                document != null &&
                Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)

        _state.update {
            it.copy(configuration = configuration, canEditAnnotations = canEditAnnotations)
        }
    }

    fun setAnnotationEditingEnabled(annotationEditingEnabled: Boolean) {
        _state.update { it.copy(annotationEditingEnabled = annotationEditingEnabled) }
    }

    fun setAnnotationListReorderingEnabled(annotationListReorderingEnabled: Boolean) {
        _state.update { it.copy(annotationListReorderingEnabled = annotationListReorderingEnabled) }
    }

    fun updateParentVisibility(visible: Boolean) {
        _state.update { it.copy(visible = visible) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // The model takes no constructor arguments, so modelClass is not read, and the
                    // cast relies on callers asking for this type.
                    return AnnotationsListViewModel() as T
                }
            }
    }
}
