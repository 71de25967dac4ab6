/*
 * Holds process-wide services as static fields, most of them built by their getter on first
 * request and then returned to every later caller. Every accessor is static synchronized, so
 * creation, replacement and reads here all run under the Modules class monitor, and a service is
 * built at most once between resets. Setters and initializers replace an instance outright.
 * release() tears down and nulls a subset of the services so that the next getter call builds
 * fresh ones. Threading and the bitmap cache and pool live in SharedModules and are only forwarded
 * to, and a flag records whether the PDF fragment was saved during a configuration change.
 */
package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.internal.analytics.AnalyticsDispatcher;
import com.pspdfkit.internal.annotations.NativeAnnotationCache;
import com.pspdfkit.internal.annotations.clipboard.AnnotationClipboard;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.ui.ActivityServices;
import com.pspdfkit.internal.ui.fonts.SystemFontManager;
import com.pspdfkit.internal.utilities.AndroidIntentCreator;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.internal.utilities.IntentCreator;
import com.pspdfkit.internal.utilities.MetaData;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.threading.ScopedReadWriteLockStore;
import com.pspdfkit.internal.utilities.threading.Threading;
import com.pspdfkit.internal.views.utils.RenderingPolicy;
import com.pspdfkit.signatures.SignatureBitmapStorage;

import java.util.Collections;
import java.util.List;

/**
 * A modules factory/global state holder class.
 */
public class Modules {

    /**
     * Capacity argument passed to NativeAnnotationCache.createInstance when the getter builds the
     * cache itself; a cache installed through setNativeAnnotationCache is not built with it.
     */
    private static final int NATIVE_ANNOTATION_CACHE_SIZE = 20000;

    /**
     * These fields are read and written here only inside synchronized static methods; null means
     * not created yet or reset.
     */
    @Nullable private static ApplicationPolicy applicationPolicy;
    @Nullable static RenderingPolicy renderingPolicy;
    @Nullable private static SystemFontManager systemFontManager;
    @Nullable static IntentCreator intentCreator;
    @Nullable private static ScopedReadWriteLockStore documentSourceLockStore;
    @Nullable private static ActivityServices activityServices;
    @Nullable private static AnalyticsDispatcher analyticsDispatcher;

    @Nullable private static PerformanceMonitoringDispatcher performanceMonitoringDispatcher;

    @Nullable private static AnnotationClipboard annotationClipboard;
    @Nullable private static SignatureBitmapStorage signatureBitmapStorage;
    @Nullable private static ShapeDetector shapeDetector;
    @Nullable private static NativeAnnotationCache nativeAnnotationCache;

    /**
     * Changes only through setPdfFragmentSavedOnConfigChange, and release() resets it to false.
     */
    private static boolean fragmentSavedOnConfigChange;

    @Nullable static Features features;
    @Nullable static MetaData metaData;

    /**
     * release() calls the storage's own release() and nulls the field, so a call after release()
     * returns a new instance.
     */
    public static synchronized SignatureBitmapStorage getSignatureBitmapStorage() {
        if (signatureBitmapStorage == null) {
            signatureBitmapStorage = new SignatureBitmapStorage();
        }
        return signatureBitmapStorage;
    }

    /**
     * @param newThreading Threading implementation to set.
     */
    public static synchronized void setThreading(Threading newThreading) {
        // Threading state is kept in SharedModules; this method and getThreading only forward, so
        // both see the same value.
        SharedModules.setThreading(newThreading);
    }

    @NonNull
    public static synchronized ApplicationPolicy getApplicationPolicy() {
        // Falls back to DefaultApplicationPolicy until setApplicationPolicy supplies one;
        // release() drops either, so the next call builds a new default.
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    /**
     * Set application policy to use instead of default.
     *
     * @param applicationPolicy Application policy to use.
     */
    public static synchronized void setApplicationPolicy(@NonNull final ApplicationPolicy applicationPolicy) {
        // Null is rejected, so the lazy default in the getter is reached only before any set or
        // after release().
        Preconditions.requireArgumentNotNull(applicationPolicy, "applicationPolicy");
        Modules.applicationPolicy = applicationPolicy;
    }

    @NonNull
    public static synchronized RenderingPolicy getRenderingPolicy() {
        if (renderingPolicy == null) {
            renderingPolicy = new RenderingPolicy();
        }
        return renderingPolicy;
    }

    public static synchronized SystemFontManager getSystemFontManager() {
        if (systemFontManager == null) {
            // Without a prior initializeSystemFontManager call, the manager starts with an empty
            // font path list.
            systemFontManager = new SystemFontManager(Collections.emptyList());
        }
        return systemFontManager;
    }

    public static synchronized void initializeSystemFontManager(@NonNull List<String> fontPaths) {
        // Replaces any existing manager unconditionally; callers that already fetched the old
        // instance keep that reference.
        systemFontManager = new SystemFontManager(fontPaths);
    }

    /**
     * Initializes metadata with the provided context by calling the {@link MetaData#initializeForceLegacySignaturesFlag(Context)} method.
     *
     * @param context The context object used for initializing the metadata
     */
    public static synchronized void initializeMetadata(@NonNull final Context context) {
        // getMetaData() re-enters the class monitor already held here, which Java allows, and
        // creates the MetaData if needed; release() does not null metaData, so the same instance
        // survives it.
        getMetaData().initializeForceLegacySignaturesFlag(context);
    }

    public static synchronized Threading getThreading() {
        return SharedModules.getThreading();
    }

    public static synchronized IntentCreator getIntentCreator() {
        if (intentCreator == null) {
            // Built with the application context from ApplicationContextProvider on the first call
            // rather than any caller-supplied context, and release() leaves this instance in
            // place.
            intentCreator = new AndroidIntentCreator(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return intentCreator;
    }

    /**
     * Global read write lock store for the document source.
     *
     * @return Static instance of lock store class.
     */
    public static synchronized ScopedReadWriteLockStore getDocumentLockStore() {
        // One store for the whole process; release() does not reset it, so the same store is
        // returned before and after release().
        if (documentSourceLockStore == null) {
            documentSourceLockStore = new ScopedReadWriteLockStore();
        }
        return documentSourceLockStore;
    }

    /**
     * Get available features.
     *
     * @return Available features.
     */
    @NonNull
    public static synchronized Features getFeatures() {
        // release() and releaseFeatures() call Features.release() and null the field, so the next
        // call here builds a new Features.
        if (features == null) {
            features = new Features();
        }
        return features;
    }

    @NonNull
    public static synchronized MetaData getMetaData() {
        if (metaData == null) {
            metaData = new MetaData();
        }
        return metaData;
    }

    @NonNull
    public static synchronized AnalyticsDispatcher getAnalytics() {
        // release() removes this dispatcher's analytics clients but keeps the dispatcher object,
        // so later calls return the same instance.
        if (analyticsDispatcher == null) {
            analyticsDispatcher = new AnalyticsDispatcher();
        }
        return analyticsDispatcher;
    }

    @NonNull
    public static synchronized PerformanceMonitoringDispatcher getPerformanceMonitoring() {
        if (performanceMonitoringDispatcher == null) {
            performanceMonitoringDispatcher = new PerformanceMonitoringDispatcher();
        }
        return performanceMonitoringDispatcher;
    }

    @NonNull
    public static synchronized ActivityServices getActivityServices() {
        if (activityServices == null) {
            activityServices = new ActivityServices();
        }
        return activityServices;
    }

    @NonNull
    public static synchronized AnnotationClipboard getAnnotationClipboard() {
        if (annotationClipboard == null) {
            annotationClipboard = new AnnotationClipboard();
        }
        return annotationClipboard;
    }

    @NonNull
    public static synchronized ShapeDetector getShapeDetector() {
        if (shapeDetector == null) {
            // Like the intent creator, bound to the application context at first creation and not
            // touched by release().
            shapeDetector = new ShapeDetector(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return shapeDetector;
    }

    /**
     * A cache created here lasts until release() clears it or setNativeAnnotationCache replaces it.
     */
    public static synchronized NativeAnnotationCache getNativeAnnotationCache() {
        if (nativeAnnotationCache == null) {
            nativeAnnotationCache = NativeAnnotationCache.createInstance(NATIVE_ANNOTATION_CACHE_SIZE);
        }
        return nativeAnnotationCache;
    }

    /**
     * Null is accepted and makes the next getNativeAnnotationCache build a cache of
     * NATIVE_ANNOTATION_CACHE_SIZE; a replaced cache is not cleared here, unlike in release().
     */
    public static synchronized void setNativeAnnotationCache(final NativeAnnotationCache nativeAnnotationCache) {
        Modules.nativeAnnotationCache = nativeAnnotationCache;
    }

    /** Call this function when your application is ending to clean up resources used by the library that otherwise live for your whole process lifetime. */
    public static synchronized void release() {
        // Only the clients are removed; the dispatcher itself stays, unlike most services below,
        // which are nulled.
        if (analyticsDispatcher != null) {
            analyticsDispatcher.removeAllAnalyticsClients();
        }

        releaseFeatures();
        // The bitmap cache and pool are emptied inside SharedModules rather than replaced.
        SharedModules.INSTANCE.clearBitmapCache();
        SharedModules.INSTANCE.clearBitmapPool();

        if (nativeAnnotationCache != null) {
            // Cleared first, then nulled, so the next getNativeAnnotationCache builds a new cache
            // of NATIVE_ANNOTATION_CACHE_SIZE.
            nativeAnnotationCache.clear();
            nativeAnnotationCache = null;
        }

        if (signatureBitmapStorage != null) {
            signatureBitmapStorage.release();
            signatureBitmapStorage = null;
        }

        // Policies are only nulled; the getters recreate DefaultApplicationPolicy and a new
        // RenderingPolicy on demand.
        applicationPolicy = null;
        renderingPolicy = null;

        if (annotationClipboard != null) {
            // Current annotations are reset before the clipboard is dropped; the next
            // getAnnotationClipboard builds a new one.
            annotationClipboard.resetCurrentAnnotations();
            annotationClipboard = null;
        }

        // Font paths given to initializeSystemFontManager are lost here; getSystemFontManager then
        // returns an empty-path manager until initializeSystemFontManager is called again.
        systemFontManager = null;

        fragmentSavedOnConfigChange = false;
    }

    public static synchronized void releaseFeatures() {
        // A second call does nothing because the field is already null; release() also goes
        // through this method.
        if (features != null) {
            features.release();
            features = null;
        }
    }

    /**
     * Set if {@link PdfFragment} was saved to bundle during the config change.
     *
     * @param saved Flag to set if {@link PdfFragment} was saved on config change.
     */
    public static synchronized void setPdfFragmentSavedOnConfigChange(boolean saved) {
        fragmentSavedOnConfigChange = saved;
    }

    /**
     * Return if {@link PdfFragment} was saved during the config change.
     *
     * @return True if {@link PdfFragment} was saved during last config change.
     */
    public static synchronized boolean getPdfFragmentSavedOnConfigChange() {
        return fragmentSavedOnConfigChange;
    }
}
