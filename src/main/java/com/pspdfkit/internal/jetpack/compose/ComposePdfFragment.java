package com.pspdfkit.internal.jetpack.compose;

import com.pspdfkit.ui.PdfUiFragment;

/** The {@link PdfUiFragment} that the Compose document states show. */
public class ComposePdfFragment extends PdfUiFragment {
}
