package com.pspdfkit.internal.annotations.clipboard;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;

/** Holds the annotations that were copied or cut, until they are pasted or reset. */
public class AnnotationClipboard {

    private final List<Annotation> currentAnnotations = new ArrayList<>();

    public synchronized void resetCurrentAnnotations() {
        currentAnnotations.clear();
    }
}
