/*
 * Robolectric tests of the Modules and SharedModules holders: which getters hand out one instance,
 * which of them release() replaces and which it keeps, the setters' checks, and the initialisers
 * for metadata and system fonts. Before each test the manifest's content providers are started as
 * on a device, and after each Modules.release() resets the state the test touched.
 */
package com.pspdfkit.internal

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Bundle
import com.pspdfkit.configuration.policy.ApplicationPolicy
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy
import com.pspdfkit.internal.bitmaps.BitmapPool
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.jni.NativePageCache
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.MetaData
import com.pspdfkit.internal.utilities.threading.AndroidThreading
import com.pspdfkit.internal.utilities.threading.Threading
import java.lang.reflect.InvocationTargetException
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModulesTest {

    /**
     * Android creates the content providers that the manifest declares when the app starts;
     * Robolectric creates them only on first use, so this does the platform's part.
     */
    @Before
    fun startApp() {
        val application = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills in the providers the manifest declares; setupContentProvider creates
        // each one by class name under its authority and runs its onCreate.
        application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @After
    fun release() = Modules.release()

    @Test
    fun gettersGiveOneInstanceUntilRelease() {
        // Instances these getters return are replaced after release().
        val getters = listOf(
            Modules::getApplicationPolicy, Modules::getRenderingPolicy, Modules::getSystemFontManager, Modules::getFeatures,
            Modules::getSignatureBitmapStorage, Modules::getAnnotationClipboard, Modules::getNativeAnnotationCache,
        )
        // These keep their instance across release().
        val kept = listOf(
            Modules::getMetaData, Modules::getAnalytics, Modules::getPerformanceMonitoring, Modules::getActivityServices,
            Modules::getDocumentLockStore, Modules::getIntentCreator, Modules::getShapeDetector,
        )
        val before = (getters + kept).map { it() }
        // Calling every getter twice before release gives equal results.
        assertEquals(before, (getters + kept).map { it() })
        Modules.setPdfFragmentSavedOnConfigChange(true)
        assertTrue(Modules.getPdfFragmentSavedOnConfigChange())

        Modules.release()

        getters.zip(before).forEach { (getter, old) -> assertNotSame(old, getter()) }
        // before lists getters then kept, so dropping getters.size entries lines its values up
        // with kept.
        kept.zip(before.drop(getters.size)).forEach { (getter, old) -> assertSame(old, getter()) }
        // release() also resets the fragment flag to false.
        assertFalse(Modules.getPdfFragmentSavedOnConfigChange())
    }

    @Test
    fun applicationPolicyRefusesNull() {
        val policy = object : ApplicationPolicy {}
        Modules.setApplicationPolicy(policy)
        assertSame(policy, Modules.getApplicationPolicy())
        // As a Java caller passes it.
        val setter = Modules::class.java.getMethod("setApplicationPolicy", ApplicationPolicy::class.java)
        // The spread passes exactly one null argument, as a Java call would; reflection wraps the
        // setter's exception in InvocationTargetException.
        val error = assertThrows(InvocationTargetException::class.java) { setter.invoke(null, *arrayOf<Any?>(null)) }
        assertTrue(error.cause is IllegalArgumentException)
        // The refused call leaves the earlier policy in place, and release() restores the default.
        assertSame(policy, Modules.getApplicationPolicy())
        Modules.release()
        assertTrue(Modules.getApplicationPolicy() is DefaultApplicationPolicy)
    }

    @Test
    fun threadingIsSharedWithSharedModules() {
        assertTrue(SharedModules.threading is AndroidThreading)
        val threading = object : Threading {}
        // Setting threading on Modules is seen through SharedModules too, so both read one value.
        Modules.setThreading(threading)
        assertSame(threading, Modules.getThreading())
        assertSame(threading, SharedModules.threading)
    }

    @Test
    fun systemFontManagerIsReplacedWithTheGivenPaths() {
        val old = Modules.getSystemFontManager()
        // Initialising builds a new manager that carries exactly the given font paths.
        Modules.initializeSystemFontManager(listOf("/system/fonts/Roboto.ttf"))
        assertNotSame(old, Modules.getSystemFontManager())
        assertEquals(listOf("/system/fonts/Roboto.ttf"), Modules.getSystemFontManager().fontPaths)
    }

    @Test
    fun metadataReadsTheForceLegacySignaturesFlag() {
        val application = RuntimeEnvironment.getApplication()
        // Without the meta-data entry the flag reads false.
        Modules.initializeMetadata(application)
        assertFalse(Modules.getMetaData().isForceLegacySignatures)

        // The shadow package manager's package info is edited in place; the flag is picked up by
        // the next initializeMetadata call.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean(MetaData.FORCE_LEGACY_SIGNATURES, true) }
        Modules.initializeMetadata(application)
        assertTrue(Modules.getMetaData().isForceLegacySignatures)
    }

    @Test
    fun applicationContextIsTakenWhenTheAppStarts() {
        // The context is already set when the test body starts, after startApp has run the
        // providers.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationContextProvider.applicationContext)
    }

    @Test
    fun nativeAnnotationCacheIsRebuiltAfterNull() {
        val cache = Modules.getNativeAnnotationCache()
        // After null is set, the getter creates a fresh cache.
        Modules.setNativeAnnotationCache(null)
        assertNotSame(cache, Modules.getNativeAnnotationCache())
    }

    @Test
    fun sharedModulesKeepOneCacheAndPoolUntilCleared() {
        val cache = SharedModules.bitmapCache
        assertSame(cache, SharedModules.bitmapCache)
        // Clearing makes the next read create a new cache; assigning one replaces it outright.
        SharedModules.clearBitmapCache()
        assertNotSame(cache, SharedModules.bitmapCache)
        val replacement = PageBitmapCache(NativePageCache.create(1024))
        SharedModules.bitmapCache = replacement
        assertSame(replacement, SharedModules.bitmapCache)

        val pool: BitmapPool = SharedModules.bitmapPool
        assertSame(pool, SharedModules.bitmapPool)
        // The bitmap pool follows the same rule: one instance until clearBitmapPool.
        SharedModules.clearBitmapPool()
        assertNotSame(pool, SharedModules.bitmapPool)
    }
}
