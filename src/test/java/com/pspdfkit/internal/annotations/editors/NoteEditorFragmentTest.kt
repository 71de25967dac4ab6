/*
 * Drives the note editor dialog under Robolectric with one annotation on a one-page document. Each
 * test adds a PdfFragment and shows a NoteEditorFragment for the annotation. It then edits the
 * dialog's text field and closes it through its only button. The checks then read the annotation,
 * the edits sent to the recorded-edit listener and, for Instant documents, the provider's comment
 * list. Views are found by walking the editor's view tree by type, so each call to single()
 * requires exactly one EditText or one Button in the dialog.
 */
package com.pspdfkit.internal.annotations.editors

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.instant.annotations.InstantAnnotationProviderImpl
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.OnEditRecordedListener.AnnotationPropertyEdit
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NoteEditorFragmentTest {

    /**
     * setup() takes the activity through to resumed, so fragments can be committed at once.
     */
    private val controller: ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /**
     * Filled by the listener set in showEditor, one entry per recorded property edit.
     */
    private val edits = mutableListOf<AnnotationPropertyEdit>()

    private fun showEditor(document: InternalPdfDocument, annotation: Annotation): NoteEditorFragment {
        val fragmentManager = controller.get().supportFragmentManager
        val pdfFragment = PdfFragment.newInstance(document, PdfConfiguration.Builder().build())
        // commitNow runs the transaction before returning, so the PdfFragment is attached when the
        // editor is given it.
        fragmentManager.beginTransaction().add(pdfFragment, "pdf").commitNow()
        val editor = NoteEditorFragment()
        editor.setAnnotation(pdfFragment, annotation)
        editor.setOnEditRecordedListener { edits += it }
        editor.show(fragmentManager, "editor")
        // show only queues the transaction; running the main looper makes the dialog and its views
        // exist before the caller searches them.
        idle()
        return editor
    }

    /**
     * Runs the tasks queued on the main looper up to the current clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks the editor up by tag instead of keeping a reference, because after the activity is
     * recreated the fragment manager holds a new instance.
     */
    private fun editor() = controller.get().supportFragmentManager.findFragmentByTag("editor") as NoteEditorFragment

    /**
     * Depth-first list of the view and all its descendants, with each parent before its children.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> NoteEditorFragment.views(): List<T> = descendants(requireView()).filterIsInstance<T>()

    private fun NoteEditorFragment.close() {
        // single() fails the test if the dialog holds no Button or more than one.
        views<Button>().single().performClick()
        idle()
    }

    @Test
    fun editsTheTextOfANote() {
        val annotation = Annotation(0).apply { contents = "Buy milk"; color = Color.RED }
        val document = InternalPdfDocument(listOf(Size(612f, 792f))).apply { annotationProvider.addAnnotationToPage(annotation) }
        val editor = showEditor(document, annotation)
        val text = editor.views<EditText>().single()
        assertEquals("Buy milk", text.text.toString())
        // The dialog's status bar takes the annotation's colour.
        assertEquals(Color.RED, editor.requireDialog().window!!.statusBarColor)

        text.setText("Buy bread")
        // Closing commits the text. The contents change, the annotation is marked modified, one
        // edit from the old text to the new is recorded and the fragment is removed.
        editor.close()

        assertEquals("Buy bread", annotation.contents)
        assertTrue(annotation.isModified())
        assertEquals(listOf("Buy milk" to "Buy bread"), edits.map { it.oldValue to it.newValue })
        assertFalse(editor.isAdded)
    }

    @Test
    fun typedTextSurvivesStopAndRecreation() {
        val annotation = Annotation(0).apply { contents = "Buy milk" }
        val document = InternalPdfDocument(listOf(Size(612f, 792f))).apply { annotationProvider.addAnnotationToPage(annotation) }
        showEditor(document, annotation).views<EditText>().single().setText("Buy bre")

        // In the background and back, with the state saved after the stop.
        controller.pause().stop().saveInstanceState(Bundle()).restart().start().resume()
        idle()
        // After the stop and restart, the field still holds the typed text, not the note's.
        assertEquals("Buy bre", editor().views<EditText>().single().text.toString())

        // recreate destroys the activity and builds a new one from its saved state, so editor()
        // now finds a restored instance.
        controller.recreate()
        idle()

        assertEquals("Buy bre", editor().views<EditText>().single().text.toString())
        // Nothing was closed, so the annotation keeps its original contents.
        assertEquals("Buy milk", annotation.contents)
    }

    @Test
    fun instantNotesEditTheirComments() {
        // The Instant provider keeps comments apart from the annotation's contents.
        val provider = InstantAnnotationProviderImpl()
        val withComments = Annotation(0)
        val withoutComments = Annotation(0)
        provider.addAnnotationToPage(withComments)
        provider.addAnnotationToPage(withoutComments)
        provider.addComment(withComments, "First")
        val document = InternalPdfDocument(listOf(Size(612f, 792f)), provider)

        val editor = showEditor(document, withComments)
        // The existing comment is shown as plain text outside the input field, which starts empty
        // for a new comment.
        assertTrue(editor.views<TextView>().any { it !is EditText && it !is Button && it.text.toString() == "First" })
        assertEquals("", editor.views<EditText>().single().text.toString())
        editor.views<EditText>().single().setText("Second")
        editor.close()
        // Closing appends the typed text as a new comment and leaves the note's contents null.
        assertEquals(listOf("First", "Second"), provider.getComments(withComments))
        assertEquals(null, withComments.contents)

        // Without comments the note's own text is edited, and the empty comment root is removed on destroy.
        val second = showEditor(document, withoutComments)
        second.views<EditText>().single().setText("Plain")
        second.close()
        assertEquals("Plain", withoutComments.contents)
        assertEquals(listOf(withComments), provider.annotations)
    }

    @Test
    fun statusBarColourNeedsADialog() {
        // The fragment is never shown, so it has no dialog; the test passes as long as the call
        // returns without throwing.
        NoteEditorFragment().setStatusBarColor(Color.BLUE)
    }
}
