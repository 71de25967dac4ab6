package com.pspdfkit.react;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/** Creates the PDF views that React Native lays out: a container that holds the PDF fragment. */
public class ReactPdfViewManager extends SimpleViewManager<FrameLayout> {

    @NonNull
    @Override
    public String getName() {
        return "RCTPdfView";
    }

    @NonNull
    @Override
    protected FrameLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
