package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder

/**
 * URI based Image document state controller. Allows to control a PDF document inside Jetpack Compose.
 *
 * You can create this object by either directly invoking the constructor
 * or by using the rememberDocumentState or rememberImageDocumentState methods.
 *
 * @param context the context to create the state from.
 * @param documentUri The URI of the image document to show.
 * @param configuration The configuration used to create the image document state.
 */
@ExperimentalPdfUiFragment
internal class ImageDocumentStateWithUri(
    context: Context,
    val documentUri: Uri,
    configuration: PdfActivityConfiguration
) : DocumentState(context, configuration) {

    /**
     * fromImageUri loads the URI as an image document. The fragment is built once at construction,
     * as ComposePdfFragment, with this configuration.
     */
    override val fragment: PdfUiFragment =
        PdfUiFragmentBuilder.fromImageUri(context, documentUri)
            .fragmentClass(ComposePdfFragment::class.java)
            .configuration(configuration)
            .build()

    override fun getTitle(): String? {
        // Only file URIs yield a name; anything else falls back to an empty title.
        return try {
            documentUri.toFile().nameWithoutExtension
        } catch (e: Exception) {
            ""
        }
    }
}
