package com.pspdfkit.internal.bitmaps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Keeps bitmaps that are no longer shown, so they can be reused. */
public class BitmapPool {

    private final List<Bitmap> bitmaps = new ArrayList<>();

    public synchronized void clear() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
