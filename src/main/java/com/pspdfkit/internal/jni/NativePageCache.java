package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

/**
 * Stand-in for the native core's page cache (the native core is not part of this project): it
 * holds the byte size the cache may use, and its clear() drops what it holds.
 */
public class NativePageCache {

    private final int sizeInBytes;
    private int usedBytes;

    private NativePageCache(int sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    @NonNull
    public static NativePageCache create(int sizeInBytes) {
        return new NativePageCache(sizeInBytes);
    }

    public synchronized void clear() {
        usedBytes = 0;
    }
}
