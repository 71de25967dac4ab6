package com.pspdfkit.internal.bitmaps;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativePageCache;

/** Caches rendered page bitmaps in the native page cache. */
public class PageBitmapCache {

    @NonNull private final NativePageCache nativePageCache;

    public PageBitmapCache(@NonNull NativePageCache nativePageCache) {
        this.nativePageCache = nativePageCache;
    }

    public void clear() {
        nativePageCache.clear();
    }
}
