/*
 * A React Native native module that keeps the application context it was built with; React Native
 * exposes it to JavaScript under the name getName returns.
 */
package com.pspdfkit.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** Native module for the documents shown in PDF views. */
public class PDFDocumentModule extends ReactContextBaseJavaModule {

    public PDFDocumentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "PDFDocumentModule";
    }
}
