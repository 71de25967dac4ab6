/*
 * A React Native native module bound to the application context it was constructed with;
 * JavaScript finds it by the name that getName returns.
 */
package com.pspdfkit.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** Native module for document processing. */
public class RNProcessor extends ReactContextBaseJavaModule {

    public RNProcessor(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "RNProcessor";
    }
}
