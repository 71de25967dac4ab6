package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * DataProvider based Image document state controller. Allows to control a PDF document inside Jetpack Compose.
 *
 * You can create this object by either directly invoking the constructor
 * or by using the rememberDocumentState or rememberImageDocumentState methods.
 *
 * @param context the context to create the state from.
 * @param dataProvider The provider of the image document to show.
 * @param configuration The configuration used to create the image document state.
 */
@ExperimentalPdfUiFragment
internal class ImageDocumentStateWithDataProvider(
    context: Context,
    val dataProvider: DataProvider,
    configuration: PdfActivityConfiguration
) : DocumentState(context, configuration) {

    /**
     * fromImageProvider treats the provider's data as an image rather than a PDF. The fragment is
     * built once, as ComposePdfFragment, with this configuration.
     */
    override val fragment: PdfUiFragment =
        PdfUiFragmentBuilder.fromImageProvider(context, dataProvider)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(configuration)
            .build()

    /**
     * Taken directly from the provider, so it may be null. The URI variants return "" instead.
     */
    override fun getTitle(): String? {
        return dataProvider.title
    }
}
