/*
 * Base for dialogs that edit one annotation. setAnnotation stores the owning fragment's tag and
 * the annotation's list index in the arguments, which survive recreation, and onCreate resolves
 * both again and passes the annotation to onAnnotationBound. The document and configuration
 * accessors go through the resolved fragment, and the preferences accessor goes through the
 * context, so they are usable from onCreate onward.
 */
package com.pspdfkit.internal.annotations.editors;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.OnEditRecordedListener;
import com.pspdfkit.ui.PdfFragment;

/**
 * A dialog that edits one annotation of the document that a {@link PdfFragment} holds. The
 * annotation is bound again when the activity is recreated.
 */
public abstract class AnnotationEditorFragment extends DialogFragment {

    private static final String ARG_PDF_FRAGMENT_TAG = "AnnotationEditorFragment.PdfFragmentTag";
    private static final String ARG_ANNOTATION_INDEX = "AnnotationEditorFragment.AnnotationIndex";
    private static final String PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences";

    @Nullable protected PdfFragment fragment;
    @Nullable protected OnEditRecordedListener onEditRecordedListener;
    @NonNull private final AnnotationConfigurationRegistry annotationConfiguration = new AnnotationConfigurationRegistry();

    /** Sets the annotation to edit: one of the document of the fragment, which was added with a tag. */
    public void setAnnotation(@NonNull PdfFragment fragment, @NonNull Annotation annotation) {
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_PDF_FRAGMENT_TAG, fragment.getTag());
        // The index is the annotation's position in the provider's current list, so that list must
        // hold the annotation at the same position when onCreate reads it back.
        arguments.putInt(ARG_ANNOTATION_INDEX, fragment.getDocument().getAnnotationProvider().getAnnotations().indexOf(annotation));
        setArguments(arguments);
    }

    public void setOnEditRecordedListener(@Nullable OnEditRecordedListener onEditRecordedListener) {
        this.onEditRecordedListener = onEditRecordedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = requireArguments();
        // The fragment is found by tag in the parent fragment manager, so it must have been added
        // there with the tag stored above.
        fragment = (PdfFragment) getParentFragmentManager().findFragmentByTag(arguments.getString(ARG_PDF_FRAGMENT_TAG));
        // Runs inside onCreate, before the dialog's view exists, so subclasses receive the
        // annotation before building their views.
        onAnnotationBound(getDocument().getAnnotationProvider().getAnnotations().get(arguments.getInt(ARG_ANNOTATION_INDEX)));
    }

    protected abstract void onAnnotationBound(@Nullable Annotation annotation);

    @NonNull
    protected InternalPdfDocument getDocument() {
        return fragment.getDocument();
    }

    @NonNull
    protected PdfConfiguration getConfiguration() {
        return fragment.getConfiguration();
    }

    @NonNull
    protected SharedPreferences getAnnotationPreferences() {
        // All editors share one private preferences file under a fixed name.
        return requireContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    protected AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    protected void hideKeyboard() {
        final View view = getView();
        // Without a view there is no window token, so nothing is hidden.
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
