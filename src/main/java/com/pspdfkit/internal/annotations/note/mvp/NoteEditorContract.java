package com.pspdfkit.internal.annotations.note.mvp;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.List;

/** The parts of the note editor: its model, and the state kept while its view is recreated. */
public interface NoteEditorContract {

    /** What the view showed when the presenter let go of it. */
    interface State {}

    interface Model {
        /** The comments shown above the text field. */
        @NonNull
        List<String> getComments();

        /** The text that the text field starts with. */
        @NonNull
        String getText();

        @ColorInt
        int getColor();

        /** Applies the text of the text field to the annotation. */
        void save(@NonNull String text);
    }
}
