package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

/** A variant of an annotation tool, such as a pen and a highlighter of the ink tool. */
public final class AnnotationToolVariant {

    private static final AnnotationToolVariant DEFAULT = new AnnotationToolVariant();

    private AnnotationToolVariant() {}

    /** The variant of tools that have only one. */
    @NonNull
    public static AnnotationToolVariant defaultVariant() {
        return DEFAULT;
    }
}
