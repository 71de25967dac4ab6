package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.saveable.Saver
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.ui.PdfUiFragment

/**
 * Controls a document shown inside Jetpack Compose through its [fragment].
 *
 * @param context the context to create the state from.
 * @param configuration The configuration used to create the document state.
 */
@ExperimentalPdfUiFragment
abstract class DocumentState(
    protected val context: Context,
    val configuration: PdfActivityConfiguration,
) {
    /** The fragment that shows the document. */
    abstract val fragment: PdfUiFragment

    /** The document's title. */
    abstract fun getTitle(): String?
}

private const val KEY_SOURCE = "DocumentState.Source"
private const val KEY_CONFIGURATION = "DocumentState.Configuration"

/** Saves a state as its source and configuration, and restores it by creating it anew from them. */
@ExperimentalPdfUiFragment
private inline fun <reified T : Parcelable> documentStateSaver(
    crossinline source: (DocumentState) -> T,
    crossinline create: (T, PdfActivityConfiguration) -> DocumentState,
): Saver<DocumentState, Bundle> =
    Saver(
        save = { bundleOf(KEY_SOURCE to source(it), KEY_CONFIGURATION to it.configuration) },
        restore = {
            create(
                BundleCompat.getParcelable(it, KEY_SOURCE, T::class.java)!!,
                BundleCompat.getParcelable(it, KEY_CONFIGURATION, PdfActivityConfiguration::class.java)!!,
            )
        },
    )

@ExperimentalPdfUiFragment
internal fun getDocumentStateSaverWithUri(context: Context) =
    documentStateSaver({ (it as DocumentStateWithUri).documentUri }) { uri: Uri, configuration ->
        DocumentStateWithUri(context, uri, configuration)
    }

@ExperimentalPdfUiFragment
internal fun getDocumentStateSaverWithDataProvider(context: Context) =
    documentStateSaver({ (it as DocumentStateWithDataProvider).dataProvider }) { provider: DataProvider, configuration ->
        DocumentStateWithDataProvider(context, provider, configuration)
    }

@ExperimentalPdfUiFragment
internal fun getImageDocumentStateSaverWithUri(context: Context) =
    documentStateSaver({ (it as ImageDocumentStateWithUri).documentUri }) { uri: Uri, configuration ->
        ImageDocumentStateWithUri(context, uri, configuration)
    }

@ExperimentalPdfUiFragment
internal fun getImageDocumentStateSaverWithDataProvider(context: Context) =
    documentStateSaver({ (it as ImageDocumentStateWithDataProvider).dataProvider }) { provider: DataProvider, configuration ->
        ImageDocumentStateWithDataProvider(context, provider, configuration)
    }
