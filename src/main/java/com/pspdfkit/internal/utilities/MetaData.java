/*
 * Reads boolean flags from the application's manifest meta-data and keeps them for later queries.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/** Flags that the application sets as meta-data in its manifest. */
public class MetaData {

    /**
     * Key that the application sets in its manifest meta-data.
     */
    public static final String FORCE_LEGACY_SIGNATURES = "pspdfkit_force_legacy_signatures";

    /**
     * Stays false until initializeForceLegacySignaturesFlag has run.
     */
    private boolean forceLegacySignatures;

    public void initializeForceLegacySignaturesFlag(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle, or without the key, the flag is false. Otherwise it takes
            // the manifest's boolean.
            forceLegacySignatures = info.metaData != null && info.metaData.getBoolean(FORCE_LEGACY_SIGNATURES, false);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found counts as not setting the flag.
            forceLegacySignatures = false;
        }
    }

    public boolean isForceLegacySignatures() {
        // Returns the value from the last initialization, or false if none ran.
        return forceLegacySignatures;
    }
}
