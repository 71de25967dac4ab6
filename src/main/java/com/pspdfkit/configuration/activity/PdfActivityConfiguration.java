/*
 * Wraps a document view configuration so a screen can receive it in a Parcel. Only the annotation
 * editing flag is written, as one int, and reading it back rebuilds the configuration through its
 * builder. Equality and hash both defer to the wrapped configuration.
 */
package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/** Configures a screen that shows a document: its document view's configuration. */
public final class PdfActivityConfiguration implements Parcelable {

    @NonNull private final PdfConfiguration configuration;

    private PdfActivityConfiguration(@NonNull PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PdfActivityConfiguration && ((PdfActivityConfiguration) other).configuration.equals(configuration);
    }

    @Override
    public int hashCode() {
        return configuration.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes 1 for enabled and 0 for disabled; createFromParcel treats only 1 as enabled.
        dest.writeInt(configuration.isAnnotationEditingEnabled() ? 1 : 0);
    }

    public static final Creator<PdfActivityConfiguration> CREATOR = new Creator<PdfActivityConfiguration>() {
        @Override
        public PdfActivityConfiguration createFromParcel(Parcel source) {
            // A configuration with editing disabled writes 0 and reads back 0, and 0 == 1 is
            // false, so the rebuilt one also has editing disabled and equals the one written.
            return new PdfActivityConfiguration(new PdfConfiguration.Builder().annotationEditingEnabled(source.readInt() == 1).build());
        }

        @Override
        public PdfActivityConfiguration[] newArray(int size) {
            return new PdfActivityConfiguration[size];
        }
    };

    public static final class Builder {
        @NonNull private final Context context;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public PdfActivityConfiguration build() {
            // Always builds the default view configuration, with annotation editing enabled.
            return new PdfActivityConfiguration(new PdfConfiguration.Builder().build());
        }
    }
}
