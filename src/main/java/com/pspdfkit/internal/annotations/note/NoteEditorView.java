/*
 * Builds the note editor's layout in code, top to bottom: a column of comment lines, the text
 * field and a close button. The presenter fills it through show and reads it through getText.
 * Closing first runs the close listener, which the presenter uses to save, and then the dismiss
 * listener.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;

import java.util.List;

/** The note editor's view: the comments, a text field and a control that closes the editor. */
public class NoteEditorView extends LinearLayout {

    /** Closes the editor; a dialog fragment's own dismiss() is one. */
    public interface OnDismissViewListener {
        void dismiss();
    }

    public interface OnSetStatusBarColorCallback {
        void setStatusBarColor(@ColorInt int color);
    }

    @NonNull private final LinearLayout commentsView;
    @NonNull private final EditText textView;
    @Nullable private OnDismissViewListener onDismissViewListener;
    /**
     * When set, show also passes the note colour on, so the status bar can match the background.
     */
    @Nullable private OnSetStatusBarColorCallback statusBarColorCallback;
    @Nullable private Runnable onCloseListener;
    @Nullable private FragmentManager fragmentManager;

    public NoteEditorView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        commentsView = new LinearLayout(context);
        commentsView.setOrientation(VERTICAL);
        addView(commentsView);
        textView = new EditText(context);
        textView.setHint(R.string.pspdf__note_editor_hint);
        addView(textView);
        final Button closeButton = new Button(context);
        closeButton.setText(R.string.pspdf__note_editor_close);
        closeButton.setOnClickListener(v -> close());
        addView(closeButton);
    }

    public void setOnDismissViewListener(@Nullable OnDismissViewListener listener) {
        onDismissViewListener = listener;
    }

    public void setStatusBarColorCallback(@Nullable OnSetStatusBarColorCallback callback) {
        statusBarColorCallback = callback;
    }

    /** The fragment manager that the editor's own dialogs are shown with. */
    public void setFragmentManager(@Nullable FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Package-private: set by the presenter on subscribe and cleared on unsubscribe.
     */
    void setOnCloseListener(@Nullable Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    void show(@NonNull List<String> comments, @NonNull String text, @ColorInt int color) {
        // Removes the previous comments first, so calling show again replaces them instead of
        // appending.
        commentsView.removeAllViews();
        for (String comment : comments) {
            final TextView commentView = new TextView(getContext());
            commentView.setText(comment);
            commentsView.addView(commentView);
        }
        textView.setText(text);
        // The whole editor takes the annotation's colour as its background.
        setBackgroundColor(color);
        if (statusBarColorCallback != null) {
            statusBarColorCallback.setStatusBarColor(color);
        }
    }

    @NonNull
    String getText() {
        return textView.getText().toString();
    }

    private void close() {
        // Runs before the dismiss listener so the presenter's save reads the field before the
        // editor is closed.
        if (onCloseListener != null) {
            onCloseListener.run();
        }
        // Each listener is optional; with neither set, the button does nothing.
        if (onDismissViewListener != null) {
            onDismissViewListener.dismiss();
        }
    }
}
