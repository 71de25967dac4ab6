package com.pspdfkit.jetpack.compose.interactors

/** Marks the Compose document API, which may still change. */
@RequiresOptIn(message = "The Compose document API is experimental and may change.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class ExperimentalPdfUiFragment
