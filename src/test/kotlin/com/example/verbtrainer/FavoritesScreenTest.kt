package com.example.verbtrainer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The favourites page (page 4) from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FavoritesScreenTest {

    // Every Compose root the app creates: the activity's, and those of its dialogs and menus.
    private val roots = mutableListOf<ViewRootForTest>()
    private lateinit var host: AppHost

    private fun vm() = ViewModelProvider(host.activity)[QuizViewModel::class.java]

    /** A draw pass: the Compose roots measure and lay out before they draw, so semantics are current. */
    private fun frame() {
        roots.filter { (it as View).isAttachedToWindow }.forEach { (it as View).rootView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
    }

    private fun nodes(): List<SemanticsNode> {
        frame()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots.filter { (it as View).isAttachedToWindow }.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** The last node on screen (dialogs come last) whose text or description is [label]. */
    private fun find(label: String, under: SemanticsNode? = null): SemanticsNode {
        val all = under?.let { n -> mutableListOf<SemanticsNode>().also { fun w(x: SemanticsNode) { it += x; x.children.forEach(::w) }; w(n) } } ?: nodes()
        return all.lastOrNull { label in it.labels() } ?: error("no '$label' in ${host.texts()}")
    }

    private fun SemanticsNode.up(has: (SemanticsNode) -> Boolean): SemanticsNode {
        var n: SemanticsNode? = this
        while (n != null && !has(n)) n = n.parent
        return n ?: error("no action above $this")
    }

    private fun tap(label: String, under: SemanticsNode? = null) {
        find(label, under).up { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(600)
    }

    /** The row (the long-pressable card) that shows [word]. */
    private fun row(word: String) = find(word).up { it.config.getOrNull(SemanticsActions.OnLongClick) != null }

    private fun longPress(word: String) {
        row(word).config[SemanticsActions.OnLongClick].action!!.invoke()
        host.settle(600)
    }

    private fun type(fieldLabel: String, text: String) {
        find(fieldLabel).up { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        host.settle(300)
    }

    private fun stored() = runBlocking { vm().favDao.getAll() }

    private fun visible(text: String): Boolean { frame(); return host.texts().contains(text) }

    /**
     * One journey: a bookmarked dictionary word shows on page 4; a custom word is refused without
     * its word, then added, edited, noted, moved between the lists and deleted; share writes the
     * JSON file that import reads back into the emptied table (a file that is not JSON imports
     * nothing).
     */
    @Test
    fun bookmarkCustomWordListsShareImport() {
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        try {
            host = AppHost()
            host.settleUntil { vm().dictRefreshTick > 0 }
            // The database outlives earlier starts in this process: the favourites start empty.
            runBlocking { stored().forEach { vm().favDao.delete(it.itemType, it.itemKey) } }
            vm().loadFavorites()
            host.settleUntil(5_000) { vm().favorites.isEmpty() && vm().favoriteKeys.isEmpty() }

            // Bookmarked as the dictionary row menu does.
            val taberu = vm().allVerbs.first { it.infinitive == "食べる" }
            vm().toggleFavorite(vm().verbFavorite(taberu))
            host.settle(1_000)
            val tab = nodes().first { "Favorites" in it.labels() }.boundsInWindow.center
            host.tap(tab.x, tab.y)
            host.settleUntil(10_000) { visible("食べる") }
            assertTrue(host.texts().toString(), visible("食べる") && visible("to eat"))

            // The form refuses a custom word without its word.
            tap("Add a word")
            type("Reading (kana, for audio)", "ねこ")
            val save = find("Save").up { it.config.getOrNull(SemanticsActions.OnClick) != null }
            assertTrue(save.config.contains(SemanticsProperties.Disabled))
            type("Word (kanji / kana)", "猫")
            type("Translation", "cat")
            tap("Save")
            host.settleUntil(5_000) { visible("猫") }
            assertTrue(host.texts().toString(), visible("猫") && visible("cat"))
            assertEquals(listOf("custom"), stored().filter { it.itemKey == "猫" }.map { it.itemType })

            // Edited: word, translation and note.
            longPress("猫")
            type("Kanji / kana", "子猫")
            type("Translation", "kitten")
            type("Note", "from the park")
            tap("Save")
            host.settleUntil(5_000) { visible("子猫") }
            assertTrue(host.texts().toString(), visible("kitten") && visible("from the park") && !visible("猫"))
            assertEquals("from the park", stored().single { it.itemKey == "子猫" }.note)
            // A dictionary word takes a note only.
            longPress("食べる")
            type("Note", "every day")
            tap("Save")
            host.settleUntil(5_000) { visible("every day") }
            assertEquals("every day", stored().single { it.itemKey == "食べる" }.note)

            // Moved between the lists; the filter shows one list.
            tap("Favorites", row("子猫"))
            tap("To review")
            host.settleUntil(5_000) { stored().single { it.itemKey == "子猫" }.status == FavoriteStatus.REVIEW }
            tap("To review 1")
            assertTrue(host.texts().toString(), visible("子猫") && !visible("食べる"))
            tap("To review", row("子猫"))
            tap("Learned")
            host.settleUntil(5_000) { !visible("子猫") }
            assertTrue(stored().single { it.itemKey == "子猫" }.learned)
            tap("Learned 1")
            assertTrue(host.texts().toString(), visible("子猫"))
            tap("All lists 2")
            assertTrue(host.texts().toString(), visible("子猫") && visible("食べる"))
            // Search.
            vm().favSearchQuery = "eat"
            host.settle(600)
            assertTrue(host.texts().toString(), visible("食べる") && !visible("子猫"))
            vm().favSearchQuery = ""
            host.settle(600)

            // Deleted.
            longPress("子猫")
            tap("Delete")
            host.settleUntil(5_000) { !visible("子猫") }
            assertEquals(listOf("食べる"), stored().map { it.itemKey })

            // Shared as a JSON file.
            tap("Share as JSON")
            val chooser = shadowOf(host.activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            @Suppress("DEPRECATION")
            val shared = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The provider serves cacheDir/share (Robolectric's ParcelFileDescriptor needs a JVM
            // opening java.io, so the file is read where the provider maps it).
            assertEquals("com.example.verbtrainer.fileprovider", shared.authority)
            assertEquals("application/json", send.type)
            val file = File(File(host.activity.cacheDir, "share"), shared.lastPathSegment!!)
            val json = file.readText()
            assertTrue(json, json.contains("食べる") && json.contains("every day"))

            // The table emptied, a file that is not JSON imports nothing, the shared file all.
            longPress("食べる")
            tap("Delete")
            host.settleUntil(5_000) { stored().isEmpty() && !visible("食べる") }
            val junk = File(host.activity.cacheDir, "junk.json").apply { writeText("not json") }
            importFile(Uri.fromFile(junk))
            assertEquals("Imported: 0", ShadowToast.getTextOfLatestToast())
            assertTrue(stored().isEmpty())
            // The user keeps the shared file and picks it.
            importFile(Uri.fromFile(file))
            assertEquals("Imported: 1", ShadowToast.getTextOfLatestToast())
            host.settleUntil(5_000) { visible("every day") }
            assertEquals("every day", stored().single { it.itemKey == "食べる" && it.itemType == "verb" }.note)

        } finally {
            ViewRootForTest.onViewCreatedCallback = null
        }
    }

    /** Taps import and picks [uri] in the system's file picker. */
    private fun importFile(uri: Uri) {
        tap("Import JSON")
        val pick = shadowOf(host.activity).nextStartedActivityForResult
        assertNotNull(pick)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        host.settle(1_500)
        assertFalse(host.activity.isFinishing)
    }
}
