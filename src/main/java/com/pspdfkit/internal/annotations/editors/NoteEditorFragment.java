/*
 * Edits the note or comment thread of one bound annotation by wiring a NoteEditorView to a
 * NoteEditorPresenter whose model depends on the document's annotation provider. setupPresenter
 * builds the presenter only once an annotation is bound and a Context exists, so onAttach,
 * onAnnotationBound and onStart each try it and whichever comes last succeeds. onStop copies the
 * presenter's state into presenterState, then unsubscribes and discards it. The next subscription
 * consumes that pending state, and onSaveInstanceState writes it to the bundle so that
 * onCreateView can restore it after recreation.
 */
package com.pspdfkit.internal.annotations.editors;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.NoteEditorModel;
import com.pspdfkit.internal.annotations.note.NoteEditorPresenter;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.instant.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.internal.instant.annotations.comments.InstantCommentEditorModel;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class NoteEditorFragment extends AnnotationEditorFragment
        implements NoteEditorView.OnDismissViewListener, NoteEditorView.OnSetStatusBarColorCallback {

    /**
     * Bundle key for the presenter state; only NoteEditorState instances are written or read under
     * it.
     */
    private static final String BUNDLE_ARG_STATE = "NoteEditorFragment.PresenterState";

    @Nullable
    private NoteEditorView noteEditorView;

    @Nullable
    private NoteEditorPresenter noteEditorPresenter;

    @Nullable
    private Annotation annotation;

    /**
     * Pending presenter state, set when the presenter is unsubscribed or from the saved bundle,
     * and cleared to null once a presenter subscribes with it.
     */
    @Nullable
    private NoteEditorContract.State presenterState;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // The view has to exist before subscribePresenter can run; a presenter built earlier in
        // onAttach stays unsubscribed until onStart.
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());

        if (savedInstanceState != null) {
            final Parcelable state = savedInstanceState.getParcelable(BUNDLE_ARG_STATE);
            // Any other Parcelable under the key is ignored, leaving presenterState as it was.
            if (state instanceof NoteEditorState) {
                presenterState = (NoteEditorState) state;
            }
        }

        return noteEditorView;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        hideKeyboard();
        // Prefers a state already pending, such as one captured by onStop; otherwise it snapshots
        // the live presenter without unsubscribing it.
        if (presenterState == null && noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            presenterState = noteEditorPresenter.getState();
        }
        // The state stays pending too: a fragment started again without recreation subscribes its
        // new presenter with it.
        if (presenterState instanceof NoteEditorState) {
            outState.putParcelable(BUNDLE_ARG_STATE, (NoteEditorState) presenterState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Order matters: subscribePresenter first attaches a presenter built while the view was
        // still null, and setupPresenter then builds and subscribes a new one if onStop discarded
        // the previous presenter.
        subscribePresenter();
        setupPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribing also nulls the presenter, so each start cycle gets a fresh presenter
        // seeded with the saved state.
        unsubscribePresenter();
    }

    @Override
    public void onDestroy() {
        final AnnotationProviderImpl annotationProvider = getDocument().getAnnotationProvider();
        // With an Instant provider and a bound annotation, the comment root is soft-deleted
        // without its children before the superclass tears down.
        if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation != null) {
            ((InstantAnnotationProviderImpl) annotationProvider).softDeleteCommentRootWithoutChildren(annotation);
        }

        super.onDestroy();
    }

    @Override
    public void setStatusBarColor(final int color) {
        // Does nothing when getDialog() returns null.
        if (getDialog() != null) {
            ColorUtils.setStatusBarColor(getDialog().getWindow(), color);
        }
    }

    private void subscribePresenter() {
        // Needs a view and an unsubscribed presenter; the pending state is handed over and then
        // cleared so that it is not applied twice.
        if (noteEditorPresenter != null && !noteEditorPresenter.isSubscribed() && noteEditorView != null) {
            noteEditorPresenter.subscribe(noteEditorView, presenterState);
            presenterState = null;
        }
    }

    private void unsubscribePresenter() {
        if (noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            // The state is read before unsubscribe, while the presenter is still subscribed.
            presenterState = noteEditorPresenter.getState();
            noteEditorPresenter.unsubscribe();
            noteEditorPresenter = null;
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        setupPresenter();
    }

    @Override
    protected void onAnnotationBound(@Nullable final Annotation annotation) {
        this.annotation = annotation;

        setupPresenter();
    }

    private void setupPresenter() {
        // Does nothing while a presenter exists or before an annotation is bound.
        if (noteEditorPresenter != null || annotation == null) {
            return;
        }

        // The active tool variant of the hosting fragment takes precedence over the annotation's
        // own variant.
        AnnotationToolVariant annotationToolVariant = null;
        if (fragment != null) {
            annotationToolVariant = fragment.getActiveAnnotationToolVariant();
        }

        // If no active variant is available, fall back to the annotation's own variant.
        if (annotationToolVariant == null) {
            annotationToolVariant = annotation.getInternal().getVariant();
        }

        final Context context = getContext();
        // Before attachment getContext() returns null, so nothing is built and a later call from
        // onAttach or onStart tries again.
        if (annotation != null && context != null) {
            final AnnotationProviderImpl annotationProvider = getDocument().getAnnotationProvider();
            final NoteEditorContract.Model editorModel;
            // The Instant comment model is chosen only when the provider is Instant and the
            // annotation has Instant comments; otherwise the plain note model is used, and only it
            // receives the tool variant, configuration and edit listener.
            if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation.getInternal().hasInstantComments()) {
                editorModel = new InstantCommentEditorModel(
                        context,
                        annotation,
                        getAnnotationPreferences(),
                        (InstantAnnotationProviderImpl) annotationProvider);
            } else {
                editorModel = new NoteEditorModel(
                        context,
                        annotation,
                        annotationToolVariant,
                        getConfiguration(),
                        getAnnotationPreferences(),
                        annotationProvider,
                        onEditRecordedListener,
                        getAnnotationConfiguration());
            }
            noteEditorPresenter = new NoteEditorPresenter(editorModel);
            // Subscribes at once only if the view already exists; otherwise onStart does it.
            subscribePresenter();
        }
    }
}
