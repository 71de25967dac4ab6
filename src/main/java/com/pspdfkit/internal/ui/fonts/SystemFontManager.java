package com.pspdfkit.internal.ui.fonts;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Knows the font files that the system offers, by their paths. */
public class SystemFontManager {

    @NonNull private final List<String> fontPaths;

    public SystemFontManager(@NonNull List<String> fontPaths) {
        this.fontPaths = Collections.unmodifiableList(new ArrayList<>(fontPaths));
    }

    @NonNull
    public List<String> getFontPaths() {
        return fontPaths;
    }
}
