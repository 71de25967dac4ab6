/*
 * A React Native native module tied to the application context it is constructed with, and
 * registered for JavaScript under the fixed name getName returns.
 */
package com.pspdfkit.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** Native module used by the React Native tests. */
public class TestingModule extends ReactContextBaseJavaModule {

    public TestingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "TestingModule";
    }
}
