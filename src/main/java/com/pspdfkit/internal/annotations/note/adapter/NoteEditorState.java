/*
 * Carries the note editor's typed text across recreation as a Parcelable. The presenter builds one
 * from the view and, on subscribe, prefers its text over the model's.
 */
package com.pspdfkit.internal.annotations.note.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

/** The text being typed in the note editor, kept in the saved instance state. */
public class NoteEditorState implements NoteEditorContract.State, Parcelable {

    @NonNull private final String text;

    public NoteEditorState(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The text is the only field, so createFromParcel reads back exactly one string.
        dest.writeString(text);
    }

    public static final Creator<NoteEditorState> CREATOR = new Creator<NoteEditorState>() {
        @Override
        public NoteEditorState createFromParcel(Parcel source) {
            return new NoteEditorState(source.readString());
        }

        @Override
        public NoteEditorState[] newArray(int size) {
            return new NoteEditorState[size];
        }
    };
}
