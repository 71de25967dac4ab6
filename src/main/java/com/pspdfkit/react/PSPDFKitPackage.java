/*
 * Hands React Native the library's native pieces: each call returns a new list of four native
 * modules, all built with the application context, and a separate list holding the single PDF view
 * manager.
 */
package com.pspdfkit.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class PSPDFKitPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new PSPDFKitModule(reactContext));
        modules.add(new TestingModule(reactContext));
        modules.add(new RNProcessor(reactContext));
        modules.add(new PDFDocumentModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();

        // ReactPdfViewManager is the only view manager added, so it is the only native view this
        // package offers to JavaScript.
        viewManagers.add(new ReactPdfViewManager());
        return viewManagers;
    }
}
