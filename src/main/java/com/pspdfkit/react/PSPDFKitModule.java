package com.pspdfkit.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** The library's main native module, bound to the React context it was created for. */
public class PSPDFKitModule extends ReactContextBaseJavaModule {

    public PSPDFKitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "PSPDFKit";
    }
}
