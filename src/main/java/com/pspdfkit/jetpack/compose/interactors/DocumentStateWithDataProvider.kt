package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * DataProvider based document state controller. Allows to control a PDF document inside Jetpack Compose.
 *
 * You can create this object by either directly invoking the constructor
 * or by using the rememberDocumentState or rememberImageDocumentState methods.
 *
 * @param context the context to create the state from.
 * @param dataProvider The provider of the document to show.
 * @param configuration The configuration used to create the document state.
 */
@ExperimentalPdfUiFragment
internal class DocumentStateWithDataProvider(
    context: Context,
    val dataProvider: DataProvider,
    configuration: PdfActivityConfiguration
) : DocumentState(context, configuration) {

    /**
     * Built once when the state is constructed, so each state owns one fragment. Setting
     * ComposePdfFragment makes the builder create that subclass instead of its default.
     */
    override val fragment: PdfUiFragment =
        PdfUiFragmentBuilder.fromDataProvider(context, dataProvider)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(configuration)
            .build()

    /**
     * Taken directly from the provider, so it can be null, unlike the URI variants, which return
     * "" instead.
     */
    override fun getTitle(): String? {
        return dataProvider.title
    }
}
