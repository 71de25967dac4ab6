package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;

/** The library's log, with its tags under one prefix. */
public final class PdfLog {

    private PdfLog() {}

    public static void d(@NonNull String tag, @NonNull String message) {
        Log.d("PSPDFKit." + tag, message);
    }
}
