/*
 * Supplies document and single-page configuration down the composition, giving default instances
 * when nothing is provided.
 */
package com.pspdfkit.compose.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Being static, a changed provided value recomposes the whole provided content, not only the
 * readers.
 */
internal val LocalDocumentConfig = staticCompositionLocalOf { DocumentConfiguration() }
internal val LocalSinglePageConfig = staticCompositionLocalOf { SinglePageConfiguration() }
