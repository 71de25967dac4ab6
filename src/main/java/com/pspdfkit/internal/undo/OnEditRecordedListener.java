package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/** Receives each edit made to an annotation, for undo and redo. */
public interface OnEditRecordedListener {

    void onEditRecorded(@NonNull AnnotationPropertyEdit edit);

    /** A property of an annotation that changed from one value to another. */
    final class AnnotationPropertyEdit {
        @NonNull public final Annotation annotation;
        public final int propertyKey;
        @Nullable public final Object oldValue;
        @Nullable public final Object newValue;

        public AnnotationPropertyEdit(@NonNull Annotation annotation, int propertyKey, @Nullable Object oldValue, @Nullable Object newValue) {
            this.annotation = annotation;
            this.propertyKey = propertyKey;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
