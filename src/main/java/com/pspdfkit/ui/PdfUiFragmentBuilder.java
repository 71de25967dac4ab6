/*
 * Collects a fragment's arguments in one Bundle and creates the fragment by reflection. A static
 * factory stores the document source under the URI key or the data provider key and sets the image
 * flag; configuration and fragmentClass can follow in any order, and build instantiates the chosen
 * class and attaches the Bundle.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.providers.DataProvider;

/** Builds a {@link PdfUiFragment} for a document given by URI or by data provider, PDF or image. */
public final class PdfUiFragmentBuilder {

    /**
     * A URI and a data provider are stored under different keys, while ARG_IS_IMAGE tells a PDF
     * from an image for either key.
     */
    public static final String ARG_DOCUMENT_URI = "PdfUiFragment.DocumentUri";
    public static final String ARG_DATA_PROVIDER = "PdfUiFragment.DataProvider";
    public static final String ARG_IS_IMAGE = "PdfUiFragment.IsImage";
    public static final String ARG_CONFIGURATION = "PdfUiFragment.Configuration";

    @NonNull private final Bundle arguments = new Bundle();
    /**
     * Defaults to PdfUiFragment itself; fragmentClass swaps in a subclass, which build creates
     * instead.
     */
    @NonNull private Class<? extends PdfUiFragment> fragmentClass = PdfUiFragment.class;

    private PdfUiFragmentBuilder(@NonNull String sourceKey, @NonNull Parcelable source, boolean isImage) {
        arguments.putParcelable(sourceKey, source);
        arguments.putBoolean(ARG_IS_IMAGE, isImage);
    }

    @NonNull
    public static PdfUiFragmentBuilder fromUri(@NonNull Context context, @NonNull Uri documentUri) {
        return new PdfUiFragmentBuilder(ARG_DOCUMENT_URI, documentUri, false);
    }

    @NonNull
    public static PdfUiFragmentBuilder fromDataProvider(@NonNull Context context, @NonNull DataProvider dataProvider) {
        return new PdfUiFragmentBuilder(ARG_DATA_PROVIDER, dataProvider, false);
    }

    @NonNull
    public static PdfUiFragmentBuilder fromImageUri(@NonNull Context context, @NonNull Uri imageUri) {
        return new PdfUiFragmentBuilder(ARG_DOCUMENT_URI, imageUri, true);
    }

    @NonNull
    public static PdfUiFragmentBuilder fromImageProvider(@NonNull Context context, @NonNull DataProvider dataProvider) {
        return new PdfUiFragmentBuilder(ARG_DATA_PROVIDER, dataProvider, true);
    }

    @NonNull
    public PdfUiFragmentBuilder fragmentClass(@NonNull Class<? extends PdfUiFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    @NonNull
    public PdfUiFragmentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        arguments.putParcelable(ARG_CONFIGURATION, configuration);
        return this;
    }

    @NonNull
    public PdfUiFragment build() {
        final PdfUiFragment fragment;
        try {
            // This needs a no-argument constructor; a missing one, an abstract class, an
            // inaccessible constructor or an exception thrown inside it each raise a
            // ReflectiveOperationException.
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Any such failure surfaces as an unchecked IllegalStateException that keeps the
            // reflective exception as its cause.
            throw new IllegalStateException("Could not instantiate " + fragmentClass.getName(), e);
        }
        fragment.setArguments(arguments);
        return fragment;
    }
}
