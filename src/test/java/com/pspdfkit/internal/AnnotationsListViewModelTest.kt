/*
 * Unit tests for AnnotationsListViewModel: they feed item lists and settings into it and read
 * state.value. JUnit builds a new test instance for each test, so each gets a fresh view model
 * from the Factory in its own ViewModelStore; Modules.features, being shared, is released by hand.
 */
package com.pspdfkit.internal

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.annotations.AnnotationsListViewModel
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.internal.views.outline.annotations.ListItem.AnnotationListItem
import com.pspdfkit.internal.views.outline.annotations.ListItem.PageHeaderListItem
import com.pspdfkit.utils.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** In this package to see whether the view model asked [Modules] for the licence's features. */
class AnnotationsListViewModelTest {

    private val viewModel = ViewModelProvider(ViewModelStore(), AnnotationsListViewModel.Factory)[AnnotationsListViewModel::class.java]

    private fun item(pageIndex: Int) = AnnotationListItem(Annotation(pageIndex))

    @Test
    fun groupsAnnotationsUnderPageHeaders() {
        // Pages 2, 0, 2, 1 come back sorted with one header per page, and the two page 2 items
        // keep their input order.
        val items = listOf(item(2), item(0), item(2), item(1))
        viewModel.updateAnnotations(items, isLoadingAnnotations = true)

        val state = viewModel.state.value
        assertEquals(
            listOf(PageHeaderListItem(0), items[1], PageHeaderListItem(1), items[3], PageHeaderListItem(2), items[0], items[2]),
            state.annotations,
        )
        // isLoadingAnnotations is carried into the state as given.
        assertTrue(state.isLoadingAnnotations)

        // A reload starts its list with the first page's header again.
        viewModel.updateAnnotations(listOf(items[0]), isLoadingAnnotations = false)
        assertEquals(listOf(PageHeaderListItem(2), items[0]), viewModel.state.value.annotations)
    }

    @Test
    fun keepsNegativePagesWithoutHeaderAndDropsHeadersAndFooters() {
        val unplaced = item(-1)
        val onFirstPage = item(0)
        // Incoming headers and the footer are discarded and headers are rebuilt from the
        // annotations, so page 3 gets none; the page −1 item comes first, with no header.
        viewModel.updateAnnotations(listOf(PageHeaderListItem(3), onFirstPage, ListItem.FooterListItem, unplaced), false)
        assertEquals(listOf(unplaced, PageHeaderListItem(0), onFirstPage), viewModel.state.value.annotations)
    }

    @Test
    fun settingsShowInState() {
        val theme = OutlineViewThemeConfiguration(backgroundColor = 1, textColor = 2)
        viewModel.applyTheme(theme)
        viewModel.setAnnotationEditingEnabled(false)
        viewModel.setAnnotationListReorderingEnabled(true)
        viewModel.updateParentVisibility(true)
        with(viewModel.state.value) {
            assertEquals(theme, themeConfiguration)
            assertFalse(annotationEditingEnabled)
            assertTrue(annotationListReorderingEnabled && visible)
        }
    }

    @Test
    fun editingIsGatedByTheLicence() {
        val document = InternalPdfDocument(listOf(Size(612f, 792f)))
        // Editing is enabled here, yet canEditAnnotations stays false in both checks below.
        val configuration = PdfConfiguration.Builder().annotationEditingEnabled(true).build()
        // Releasing first makes features null, so the assertions below show whether the view model
        // asked for them.
        Modules.releaseFeatures()

        // With either the document or the configuration missing, features are not fetched.
        viewModel.setDocumentConfigurations(null, configuration)
        viewModel.setDocumentConfigurations(document, null)
        assertNull(Modules.features)
        assertFalse(viewModel.state.value.canEditAnnotations)

        // Only with both does the view model fetch features and publish the configuration.
        viewModel.setDocumentConfigurations(document, configuration)
        assertNotNull(Modules.features)
        assertEquals(configuration, viewModel.state.value.configuration)
        assertFalse(viewModel.state.value.canEditAnnotations)

        // Features are shared through Modules, so they are released to leave none for later tests.
        Modules.releaseFeatures()
        assertNull(Modules.features)
    }
}
