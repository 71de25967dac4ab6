package com.pspdfkit.internal.annotations.shapedetector;

import android.content.Context;

import androidx.annotation.NonNull;

/** Recognises shapes drawn with ink annotations; its templates are read through the application context. */
public class ShapeDetector {

    @NonNull private final Context context;

    public ShapeDetector(@NonNull Context context) {
        this.context = context;
    }
}
