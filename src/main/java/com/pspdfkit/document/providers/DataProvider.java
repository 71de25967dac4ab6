package com.pspdfkit.document.providers;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/** Gives a document's data from a source of the application's own. Parcelable, so it outlives its screen. */
public interface DataProvider extends Parcelable {

    /** The document's title, or null when the source has none. */
    @Nullable
    String getTitle();
}
