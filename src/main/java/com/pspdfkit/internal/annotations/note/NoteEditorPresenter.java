package com.pspdfkit.internal.annotations.note;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

/** Shows the model in the view, and saves the typed text when the view is closed. */
public class NoteEditorPresenter {

    @NonNull private final NoteEditorContract.Model model;
    @Nullable private NoteEditorView view;

    public NoteEditorPresenter(@NonNull NoteEditorContract.Model model) {
        this.model = model;
    }

    public boolean isSubscribed() {
        return view != null;
    }

    /** Shows the model, with the typed text of the state where there is one. */
    public void subscribe(@NonNull NoteEditorView view, @Nullable NoteEditorContract.State state) {
        this.view = view;
        final String text = state instanceof NoteEditorState ? ((NoteEditorState) state).getText() : model.getText();
        view.show(model.getComments(), text, model.getColor());
        view.setOnCloseListener(() -> model.save(view.getText()));
    }

    @NonNull
    public NoteEditorContract.State getState() {
        return new NoteEditorState(view.getText());
    }

    public void unsubscribe() {
        view.setOnCloseListener(null);
        view = null;
    }
}
