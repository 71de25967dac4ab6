/*
 * Backs the note editor with an annotation's comment thread. Comments are read from the Instant
 * annotation provider, and saved text is appended to that thread as a new comment. The editor's
 * colour comes from the annotation itself.
 */
package com.pspdfkit.internal.instant.annotations.comments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.instant.annotations.InstantAnnotationProviderImpl;

import java.util.List;

/** Edits the comment thread of an Instant note: shows its comments and adds the typed text as a new one. */
public class InstantCommentEditorModel implements NoteEditorContract.Model {

    @NonNull private final Annotation annotation;
    @NonNull private final InstantAnnotationProviderImpl annotationProvider;

    public InstantCommentEditorModel(
            @NonNull Context context,
            @NonNull Annotation annotation,
            @NonNull SharedPreferences annotationPreferences,
            @NonNull InstantAnnotationProviderImpl annotationProvider) {
        this.annotation = annotation;
        this.annotationProvider = annotationProvider;
    }

    @NonNull
    @Override
    public List<String> getComments() {
        // Each call asks the provider again, so comments added through save show up on the next
        // read.
        return annotationProvider.getComments(annotation);
    }

    @NonNull
    @Override
    public String getText() {
        // The editor field never starts with stored text, because every save appends a new comment
        // instead of rewriting one.
        return "";
    }

    @Override
    public int getColor() {
        return annotation.getColor();
    }

    @Override
    public void save(@NonNull String text) {
        // Text that is only whitespace adds no comment. Other text is passed on untrimmed, so " hi
        // " is stored with its spaces.
        if (!text.trim().isEmpty()) {
            annotationProvider.addComment(annotation, text);
        }
    }
}
