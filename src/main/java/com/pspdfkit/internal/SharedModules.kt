package com.pspdfkit.internal

import com.pspdfkit.internal.bitmaps.BitmapPool
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.jni.NativePageCache
import com.pspdfkit.internal.utilities.threading.AndroidThreading
import com.pspdfkit.internal.utilities.threading.Threading

/** Provides singletons for modules that should be shared across all components. */
object SharedModules {

  private var pageBitmapCacheField: PageBitmapCache? = null

  /** Bitmap cache that can be shared between instances of PDFView */
  @get:Synchronized
  @set:Synchronized
  var bitmapCache: PageBitmapCache
    get() {
      // Built on first read and kept, so later reads return the same cache until it is cleared or
      // replaced. The getter is synchronized, so two first reads cannot build two caches.
      return pageBitmapCacheField
        ?: PageBitmapCache(NativePageCache.create(15 * 1024 * 1024)).also {
          pageBitmapCacheField = it
        }
    }
    set(value) {
      pageBitmapCacheField = value
    }

  private var bitmapPoolField: BitmapPool? = null

  /** Bitmap pool to reuse created bitmaps, can be shared between instances of PDFView */
  @get:Synchronized
  val bitmapPool: BitmapPool
    get() {
      return bitmapPoolField ?: BitmapPool().also { bitmapPoolField = it }
    }

  /** Clears the shared bitmap cache. */
  @Synchronized
  fun clearBitmapCache() {
    pageBitmapCacheField?.clear()
    // Dropping the reference makes the next read of bitmapCache build a new cache rather than hand
    // back the cleared one.
    pageBitmapCacheField = null
  }

  /** Clears the shared bitmap pool. */
  @Synchronized
  fun clearBitmapPool() {
    bitmapPoolField?.clear()
    bitmapPoolField = null
  }

  private var threadingField: Threading? = null

  /** A [Threading] module that can be shared between instances of PDFView. */
  @get:Synchronized
  @set:Synchronized
  @get:JvmStatic
  @set:JvmStatic
  var threading: Threading
    get() {
      // AndroidThreading is only built if no value was set before the first read.
      return threadingField ?: AndroidThreading().also { threadingField = it }
    }
    set(value) {
      threadingField = value
    }
}
