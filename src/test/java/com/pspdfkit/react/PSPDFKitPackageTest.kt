/*
 * Checks the React Native package's registrations. createNativeModules must return four modules in
 * a fixed order with fixed names, each bound to the context it was given. createViewManagers must
 * return a single ReactPdfViewManager whose views are built on the themed context passed in.
 */
package com.pspdfkit.react

import android.widget.FrameLayout
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PSPDFKitPackageTest {

    @Test
    fun registersModulesBoundToTheContextAndTheViewManager() {
        val application = RuntimeEnvironment.getApplication()
        val reactContext = BridgeReactContext(application)
        val reactPackage = PSPDFKitPackage()

        val modules = reactPackage.createNativeModules(reactContext)
        assertEquals(
            listOf(PSPDFKitModule::class, TestingModule::class, RNProcessor::class, PDFDocumentModule::class),
            modules.map { it::class },
        )
        assertEquals(listOf("PSPDFKit", "TestingModule", "RNProcessor", "PDFDocumentModule"), modules.map { it.name })
        // The context getter is not reached directly, so reflection with access forced reads it
        // from each module.
        val contextGetter = BaseJavaModule::class.java.getDeclaredMethod("getReactApplicationContext").apply { isAccessible = true }
        modules.forEach { assertSame(reactContext, contextGetter.invoke(it)) }

        val manager = reactPackage.createViewManagers(reactContext).single() as ReactPdfViewManager
        val themedContext = ThemedReactContext(reactContext, application)
        val view = manager.createView(1, themedContext, null, null, null)
        assertTrue(view is FrameLayout)
        // The view keeps the exact themed context it was created with, not the plain application
        // context.
        assertSame(themedContext, view.context)
    }
}
