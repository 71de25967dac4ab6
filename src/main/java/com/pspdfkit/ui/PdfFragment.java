package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * The fragment that holds a document, its configuration and the active annotation tool variant.
 * It is retained across activity recreation, so the editors it opens find their document again.
 */
public class PdfFragment extends Fragment {

    @Nullable private InternalPdfDocument document;
    @Nullable private PdfConfiguration configuration;
    @Nullable private AnnotationToolVariant activeAnnotationToolVariant;

    public PdfFragment() {
        setRetainInstance(true);
    }

    @NonNull
    public static PdfFragment newInstance(@NonNull InternalPdfDocument document, @NonNull PdfConfiguration configuration) {
        final PdfFragment fragment = new PdfFragment();
        fragment.document = document;
        fragment.configuration = configuration;
        return fragment;
    }

    @Nullable
    public InternalPdfDocument getDocument() {
        return document;
    }

    @Nullable
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    /** The variant of the annotation tool in use, or null when no tool is. */
    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return activeAnnotationToolVariant;
    }

    public void setActiveAnnotationToolVariant(@Nullable AnnotationToolVariant variant) {
        activeAnnotationToolVariant = variant;
    }
}
