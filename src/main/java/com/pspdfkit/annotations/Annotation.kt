package com.pspdfkit.annotations

import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.instant.annotations.InstantAnnotationProviderImpl
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/** An annotation on a page of a document. Its properties are kept in [properties], so every edit marks it modified. */
open class Annotation(val pageIndex: Int) {

    val properties = AnnotationPropertyMap()

    val internal = InternalAnnotation()

    var contents: String?
        get() = properties[PROPERTY_CONTENTS]
        set(value) = properties.put(PROPERTY_CONTENTS, value)

    @get:ColorInt
    var color: Int
        get() = properties[PROPERTY_COLOR, Color.YELLOW]
        set(value) = properties.put(PROPERTY_COLOR, value)

    fun isModified() = properties.isDirty()

    /** What the library itself keeps of an annotation. */
    inner class InternalAnnotation {
        var variant: AnnotationToolVariant = AnnotationToolVariant.defaultVariant()

        /** The provider that holds the annotation, set when it is added to a document. */
        var annotationProvider: AnnotationProviderImpl? = null

        fun hasInstantComments() =
            (annotationProvider as? InstantAnnotationProviderImpl)?.getComments(this@Annotation)?.isNotEmpty() == true
    }

    companion object {
        const val PROPERTY_CONTENTS = 1
        const val PROPERTY_COLOR = 2
    }
}
