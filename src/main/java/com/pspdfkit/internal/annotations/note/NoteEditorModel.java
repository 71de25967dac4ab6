/*
 * Backs the note editor with one annotation. The text and colour come from it, and the comment
 * list is always empty. save writes the typed text into the annotation's contents and reports the
 * old and new contents to the edit listener.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.undo.OnEditRecordedListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Edits the text of a note: the annotation's contents. Each change is handed to the edit listener. */
public class NoteEditorModel implements NoteEditorContract.Model {

    @NonNull private final Annotation annotation;
    @Nullable private final OnEditRecordedListener onEditRecordedListener;

    public NoteEditorModel(
            @NonNull Context context,
            @NonNull Annotation annotation,
            @NonNull AnnotationToolVariant annotationToolVariant,
            @NonNull PdfConfiguration configuration,
            @NonNull SharedPreferences annotationPreferences,
            @NonNull AnnotationProviderImpl annotationProvider,
            @Nullable OnEditRecordedListener onEditRecordedListener,
            @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        this.annotation = annotation;
        this.onEditRecordedListener = onEditRecordedListener;
    }

    @NonNull
    @Override
    public List<String> getComments() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public String getText() {
        final String contents = annotation.getContents();
        // A note without contents starts with an empty text field.
        return contents == null ? "" : contents;
    }

    @Override
    public int getColor() {
        return annotation.getColor();
    }

    @Override
    public void save(@NonNull String text) {
        final String oldContents = annotation.getContents();
        // Unchanged text records nothing. Contents null and text empty count as different, so
        // saving an empty field on a note without contents sets it to the empty string and records
        // an edit from null to empty.
        if (Objects.equals(oldContents, text)) return;
        annotation.setContents(text);
        // The listener is optional; without one the contents still change but no edit is recorded.
        if (onEditRecordedListener != null) {
            onEditRecordedListener.onEditRecorded(
                    new OnEditRecordedListener.AnnotationPropertyEdit(annotation, Annotation.PROPERTY_CONTENTS, oldContents, text));
        }
    }
}
