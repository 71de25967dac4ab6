/*
 * Keeps a document's annotations in insertion order and links each one back to this provider while
 * it is held; all methods lock on the provider.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/** Holds a document's annotations. */
public class AnnotationProviderImpl {

    private final List<Annotation> annotations = new ArrayList<>();

    public synchronized void addAnnotationToPage(@NonNull Annotation annotation) {
        annotations.add(annotation);
        annotation.getInternal().setAnnotationProvider(this);
    }

    public synchronized void removeAnnotationFromPage(@NonNull Annotation annotation) {
        annotations.remove(annotation);
        annotation.getInternal().setAnnotationProvider(null);
    }

    @NonNull
    public synchronized List<Annotation> getAnnotations() {
        // Returns a copy, so callers can iterate while other threads add or remove.
        return new ArrayList<>(annotations);
    }
}
