/*
 * Holds bitmaps keyed by a long value; release recycles each one and then empties the map, all
 * under the instance lock.
 */
package com.pspdfkit.signatures;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Keeps the bitmaps rendered for signatures, until released. */
public class SignatureBitmapStorage {

    private final Map<Long, Bitmap> bitmaps = new HashMap<>();

    public synchronized void release() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
