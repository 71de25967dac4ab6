package com.pspdfkit.jetpack.compose.interactors

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.providers.DataProvider

/**
 * Remember the document state across recompositions and saved instance state.
 *
 * @param documentUri URI of the document to load for the first time.
 * @param configuration Configuration used to set up the document view.
 */
@ExperimentalPdfUiFragment
@Composable
fun rememberDocumentState(documentUri: Uri, configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current).build()): DocumentState {
    // The context is read once and shared by the saver and the new state, so both use this
    // composition's context.
    val context = LocalContext.current
    // The URI and configuration are keys: if either changes, the remembered state is dropped and a
    // new one is built. The saver lets the state survive saved instance state.
    return rememberSaveable(documentUri, configuration, saver = getDocumentStateSaverWithUri(context)) {
        // Runs only when nothing is remembered or restored, so the URI is used just for the first
        // load.
        DocumentStateWithUri(
            context = context,
            documentUri = documentUri,
            configuration = configuration,
        )
    }
}

/**
 * Remember the document state across recompositions and saved instance state.
 *
 * @param dataProvider Data provider of the document to load for the first time.
 * @param configuration Configuration used to set up the document view.
 */
@ExperimentalPdfUiFragment
@Composable
fun rememberDocumentState(dataProvider: DataProvider, configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current).build()): DocumentState {
    val context = LocalContext.current
    // Same keying as the URI variant. A provider or configuration that is not equal to the
    // previous one rebuilds the state and its fragment.
    return rememberSaveable(dataProvider, configuration, saver = getDocumentStateSaverWithDataProvider(context)) {
        DocumentStateWithDataProvider(
            context = context,
            dataProvider = dataProvider,
            configuration = configuration,
        )
    }
}

/**
 * Remember the image document state across recompositions and saved instance state.
 *
 * @param documentUri URI of the image document to load for the first time.
 * @param configuration Configuration used to set up the document view.
 */
@ExperimentalPdfUiFragment
@Composable
fun rememberImageDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(
        LocalContext.current,
    ).build(),
): DocumentState {
    val context = LocalContext.current
    // The image saver is paired with the image state built below, keyed the same way as the PDF
    // variants.
    return rememberSaveable(
        documentUri,
        configuration,
        saver = getImageDocumentStateSaverWithUri(context),
    ) {
        ImageDocumentStateWithUri(
            context = context,
            documentUri = documentUri,
            configuration = configuration,
        )
    }
}

/**
 * Remember the image document state across recompositions and saved instance state.
 *
 * @param dataProvider Data provider of the image document to load for the first time.
 * @param configuration Configuration used to set up the document view.
 */
@ExperimentalPdfUiFragment
@Composable
fun rememberImageDocumentState(
    dataProvider: DataProvider,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(
        LocalContext.current,
    ).build(),
): DocumentState {
    // The context is read once and shared by the saver and the new state.
    val context = LocalContext.current
    return rememberSaveable(
        dataProvider,
        configuration,
        saver = getImageDocumentStateSaverWithDataProvider(context),
    ) {
        ImageDocumentStateWithDataProvider(
            context = context,
            dataProvider = dataProvider,
            configuration = configuration,
        )
    }
}
