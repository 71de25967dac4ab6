package com.pspdfkit.ui;

import androidx.fragment.app.Fragment;

/**
 * The fragment that shows a document with its user interface. {@link PdfUiFragmentBuilder} puts
 * the document's source and the configuration into its arguments.
 */
public class PdfUiFragment extends Fragment {
}
