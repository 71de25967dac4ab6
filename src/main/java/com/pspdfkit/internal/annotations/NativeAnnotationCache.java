package com.pspdfkit.internal.annotations;

import android.util.LruCache;

import androidx.annotation.NonNull;

/**
 * Stand-in for the native core's annotation cache (the native core is not part of this project):
 * keeps up to the given number of annotation objects by their native identifier.
 */
public class NativeAnnotationCache extends LruCache<Long, Object> {

    private NativeAnnotationCache(int maxSize) {
        super(maxSize);
    }

    @NonNull
    public static NativeAnnotationCache createInstance(int maxSize) {
        return new NativeAnnotationCache(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
