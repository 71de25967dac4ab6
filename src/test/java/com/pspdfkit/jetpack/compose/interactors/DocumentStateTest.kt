/*
 * Tests the Compose document-state helpers. rememberDocumentState and rememberImageDocumentState
 * take a Uri or a DataProvider and return a DocumentState whose fragment is a ComposePdfFragment.
 * That fragment carries the source, the image flag and the configuration in its arguments. The
 * extension properties read those arguments back under the builder's keys, so the tests check what
 * each fragment was built with rather than a loaded document. TitledDataProvider serves as a
 * provider source whose equality rests on its title alone.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.net.Uri
import android.os.Parcel
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.os.BundleCompat
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.PdfUiFragmentBuilder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A provider of the application's own, parcelable as DataProvider asks. */
class TitledDataProvider(private val title: String?) : DataProvider {
    /**
     * The title may be null; the state then reports a null title.
     */
    override fun getTitle() = title

    override fun describeContents() = 0

    /**
     * Only the title is written, and createFromParcel reads it back, so a parcel round trip yields
     * an equal provider.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(title)

    /**
     * Equality by title alone lets a provider rebuilt from a parcel compare equal to the original.
     */
    override fun equals(other: Any?) = other is TitledDataProvider && other.title == title

    /**
     * A null title hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode() = title.hashCode()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcel looks for
        // it.
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<TitledDataProvider> {
            override fun createFromParcel(source: Parcel) = TitledDataProvider(source.readString())

            override fun newArray(size: Int) = arrayOfNulls<TitledDataProvider>(size)
        }
    }
}

@OptIn(ExperimentalPdfUiFragment::class)
@RunWith(RobolectricTestRunner::class)
class DocumentStateTest {

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter rather than a stored value, because compose.activity is available only once the
     * rule has started the activity.
     */
    private val file get() = Uri.fromFile(File(compose.activity.filesDir, "report.pdf"))

    private val PdfUiFragment.source: Any?
        get() = requireArguments().run {
            // The Uri argument is tried first and the data provider only when no Uri is present,
            // so one property covers either kind of source.
            BundleCompat.getParcelable(this, PdfUiFragmentBuilder.ARG_DOCUMENT_URI, Uri::class.java)
                ?: BundleCompat.getParcelable(this, PdfUiFragmentBuilder.ARG_DATA_PROVIDER, DataProvider::class.java)
        }

    private val PdfUiFragment.isImage get() = requireArguments().getBoolean(PdfUiFragmentBuilder.ARG_IS_IMAGE)

    private val PdfUiFragment.configuration
        get() = BundleCompat.getParcelable(requireArguments(), PdfUiFragmentBuilder.ARG_CONFIGURATION, PdfActivityConfiguration::class.java)

    @Test
    fun remembersAStateWhoseFragmentShowsTheDocument() {
        lateinit var state: DocumentState
        compose.setContent { state = rememberDocumentState(file) }

        assertTrue(state.fragment is ComposePdfFragment)
        assertEquals(file, state.fragment.source)
        assertFalse(state.fragment.isImage)
        // With no configuration given, the fragment carries a default one built for the activity.
        assertEquals(PdfActivityConfiguration.Builder(compose.activity).build(), state.fragment.configuration)
        // The title is the file name without its extension.
        assertEquals("report", state.getTitle())
    }

    @Test
    fun titlesAndImageVariants() {
        val contentUri = Uri.parse("content://documents/7")
        val provider = TitledDataProvider("Provided")
        lateinit var states: List<DocumentState>
        compose.setContent {
            states = listOf(
                rememberDocumentState(contentUri),
                rememberDocumentState(provider),
                rememberDocumentState(TitledDataProvider(null)),
                rememberImageDocumentState(file),
                rememberImageDocumentState(provider),
            )
        }
        // A content Uri gives an empty title and a provider gives its own title, or null when it
        // has none. The image variants take their title from their source in the same way.
        assertEquals(listOf("", "Provided", null, "report", "Provided"), states.map { it.getTitle() })
        assertEquals(listOf(contentUri, provider, TitledDataProvider(null), file, provider), states.map { it.fragment.source })
        // Only the image variants set the image flag.
        assertEquals(listOf(false, false, false, true, true), states.map { it.fragment.isImage })
        assertTrue(states.all { it.fragment is ComposePdfFragment })
    }

    @Test
    fun builderMakesAPdfUiFragmentWithoutAClass() {
        // Built directly, the builder gives exactly PdfUiFragment, not the ComposePdfFragment that
        // the remember functions produce.
        assertEquals(PdfUiFragment::class.java, PdfUiFragmentBuilder.fromUri(compose.activity, file).build().javaClass)
    }

    @Test
    fun sameStateAcrossRecompositionNewForAnotherUri() {
        var name by mutableStateOf("report.pdf")
        var recompositions by mutableIntStateOf(0)
        val states = mutableListOf<DocumentState>()
        compose.setContent {
            recompositions.let { } // Read, so that changing it recomposes.
            states += rememberDocumentState(
                Uri.fromFile(File(compose.activity.filesDir, name)),
                PdfActivityConfiguration.Builder(compose.activity).build(),
            )
        }
        // Recomposing with the same Uri and an equal configuration yields the same state instance.
        recompositions++
        compose.waitForIdle()
        assertSame(states.first(), states.last())
        // Two entries show the content really ran twice.
        assertEquals(2, states.size)

        // A new file name makes a new Uri, so a new state is remembered, titled from the new name.
        name = "other.pdf"
        compose.waitForIdle()
        assertNotSame(states.first(), states.last())
        assertEquals("other", states.last().getTitle())
    }

    @Test
    fun restoresEachKindThroughItsSaver() {
        // emulateSavedInstanceStateRestore makes the content compose again from saved state. Each
        // remember call must then rebuild its state from what was saved.
        val tester = StateRestorationTester(compose)
        val provider = TitledDataProvider("Provided")
        lateinit var states: List<DocumentState>
        tester.setContent {
            states = listOf(
                rememberDocumentState(file),
                rememberDocumentState(provider),
                rememberImageDocumentState(file),
                rememberImageDocumentState(provider),
            )
        }
        // Kept to compare with the states assigned by the restored composition.
        val before = states
        tester.emulateSavedInstanceStateRestore()

        // Each restored state is a new object of the same class with the same source, image flag
        // and configuration. Each kind's saver therefore has to carry all three.
        before.zip(states).forEach { (old, restored) ->
            assertNotSame(old, restored)
            assertSame(old.javaClass, restored.javaClass)
            assertEquals(old.fragment.source, restored.fragment.source)
            assertEquals(old.fragment.isImage, restored.fragment.isImage)
            assertEquals(old.configuration, restored.configuration)
        }
    }
}
