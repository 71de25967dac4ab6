/*
 * Static colour helpers for windows.
 */
package com.pspdfkit.internal.utilities;

import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public final class ColorUtils {

    /**
     * Only static methods, so it is never instantiated.
     */
    private ColorUtils() {}

    public static void setStatusBarColor(@Nullable Window window, @ColorInt int color) {
        // With a null window the call does nothing.
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }
}
