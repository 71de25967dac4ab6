package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a document opened by the native PDF core, which is not part of this project: the
 * document is built in memory from its page sizes, with the annotation provider that holds its
 * annotations.
 */
public class InternalPdfDocument {

    @NonNull private final List<Size> pageSizes;
    @NonNull private final AnnotationProviderImpl annotationProvider;

    public InternalPdfDocument(@NonNull List<Size> pageSizes) {
        this(pageSizes, new AnnotationProviderImpl());
    }

    public InternalPdfDocument(@NonNull List<Size> pageSizes, @NonNull AnnotationProviderImpl annotationProvider) {
        this.pageSizes = new ArrayList<>(pageSizes);
        this.annotationProvider = annotationProvider;
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    @NonNull
    public Size getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @NonNull
    public AnnotationProviderImpl getAnnotationProvider() {
        return annotationProvider;
    }
}
