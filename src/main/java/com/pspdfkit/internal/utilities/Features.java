package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

import java.util.EnumSet;

/**
 * The features that the licence grants. Licences are issued by the library's maker and none is
 * held by this project, so no feature is granted.
 */
public class Features {

    public enum LicenseFeature {
        ANNOTATION_EDITING
    }

    @NonNull private final EnumSet<LicenseFeature> licensedFeatures = EnumSet.noneOf(LicenseFeature.class);

    /** True only when the licence grants annotation editing and the configuration enables it. */
    public synchronized boolean canEditAnnotationsAndIsEnabled(@NonNull PdfConfiguration configuration) {
        return licensedFeatures.contains(LicenseFeature.ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled();
    }

    public synchronized void release() {
        licensedFeatures.clear();
    }
}
