/*
 * Holds whether annotations may be edited. Instances come only from the builder, which starts with
 * editing enabled, and they compare by that one flag.
 */
package com.pspdfkit.configuration;

import androidx.annotation.NonNull;

/** Configures the document view. */
public final class PdfConfiguration {

    private final boolean annotationEditingEnabled;

    private PdfConfiguration(boolean annotationEditingEnabled) {
        this.annotationEditingEnabled = annotationEditingEnabled;
    }

    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // Equal exactly when both flags match, which hashCode mirrors by hashing the same flag.
        return other instanceof PdfConfiguration && ((PdfConfiguration) other).annotationEditingEnabled == annotationEditingEnabled;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(annotationEditingEnabled);
    }

    public static final class Builder {
        /**
         * Stays true unless annotationEditingEnabled(false) is called before build.
         */
        private boolean annotationEditingEnabled = true;

        @NonNull
        public Builder annotationEditingEnabled(boolean enabled) {
            annotationEditingEnabled = enabled;
            return this;
        }

        @NonNull
        public PdfConfiguration build() {
            return new PdfConfiguration(annotationEditingEnabled);
        }
    }
}
