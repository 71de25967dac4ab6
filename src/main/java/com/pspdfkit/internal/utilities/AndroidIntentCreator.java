/*
 * Keeps a context that intents are created with.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

/** Creates intents for the application context. */
public class AndroidIntentCreator implements IntentCreator {

    /**
     * The context passed in is held for this object's whole lifetime.
     */
    @NonNull private final Context context;

    public AndroidIntentCreator(@NonNull Context context) {
        this.context = context;
    }
}
