package com.example.verbtrainer

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The grammar page's helpers, shared by its test classes (one cold start per class: the app's
// objects outlive a start in one JVM).

internal fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

internal fun AppHost.nodes(): List<SemanticsNode> {
    seen()
    fun root(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { root(v.getChildAt(it)) }
        else -> null
    }
    val out = mutableListOf<SemanticsNode>()
    fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
    root(activity.window.decorView)?.let { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    return out
}

/** The texts on screen once a frame is drawn (the drawing lays out what the last input changed). */
internal fun AppHost.seen(): List<String> {
    val v = activity.window.decorView
    v.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)))
    return texts()
}

/** Taps the middle of the first node showing [text]. */
internal fun AppHost.tapText(text: String) {
    val n = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
        ?: error("no \"$text\" in ${seen()}")
    val c = n.boundsInWindow.center
    tap(c.x, c.y)
    settle(800)
}

/**
 * Types [text] into the search field on screen, as the keyboard would: the field that lies
 * wholly inside the window (the pager keeps the other pages' fields beside it).
 */
internal fun AppHost.type(text: String) {
    val w = activity.window.decorView.width.toFloat()
    val n = nodes().last {
        val b = it.boundsInWindow
        it.config.getOrNull(SemanticsActions.SetText) != null && b.width > 0f && b.left >= 0f && b.right <= w
    }
    activity.runOnUiThread { n.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }
    settle(800)
}

internal fun AppHost.openGrammarTab() {
    tapText("Grammar")
    settleUntil(10_000) { seen().contains("Lessons") }
    // the pager's page animation ends before the page takes taps
    settle(2_000)
}

/** The grammar page from the app's start: the reference catalogue and its panes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GrammarTabTest {

    /**
     * The catalogue search narrows the list; each pane opens with its entries (the
     * particle and onomatopoeia lists open an entry's article), and a search matching nothing
     * shows its empty state.
     */
    @Test
    fun catalogueSearchPanesAndDeepLink() {
        val host = AppHost()
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() || host.vm().dictRefreshTick > 0 }
        host.openGrammarTab()
        host.tapText("Reference")
        assertTrue(host.seen().toString(), host.seen().containsAll(listOf("Particles", "Kana")))
        host.type("kana")
        assertTrue(host.seen().toString(), "Kana" in host.seen() && "Particles" !in host.seen())
        host.type("zzzz")
        assertTrue(host.seen().toString(), host.seen().contains("No references found"))
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() }
        // title, an entry, the pane's empty text; then an entry that opens an article and a text of it
        val panes = listOf(
            listOf("Kana", "あ", "Nothing found"), listOf("Radicals", Radicals.list.first().char, "Nothing found"),
            listOf("Counters", host.vm().referenceCounters.first().items.first().word, "Nothing found"),
            listOf("Particles", "は", "No particles found", "は", "01 · Topic"),
            listOf("Onomatopoeia", "わくわく", "Nothing found", "わくわく", "Meaning and usage"),
            Phrasebook.load(host.activity).first().let { t -> listOf("Phrasebook", t.en, "Nothing found", t.en, t.subtopics.first().en) },
            listOf("Ko-so-a-do", Kosoado.rows.first().words.first(), "Nothing found"),
            listOf("Keigo", Keigo.rules.first().titleEn, "Nothing found"),
            listOf("Numbers", JpNumbers.kanji(304), "Digits only, up to 16 places (9999兆…)."),
            listOf("Same kun, other kanji", IjiDoukun.groups.first().members.first().word, "Nothing found"),
            listOf("Wasei-eigo", WaseiEigo.groups.first().words.first().word, "Nothing found"),
            listOf("Yoji and proverbs", YojiKotowaza.items.first().word, "Nothing found"),
            listOf("Live speech", LiveSpeech.groups.first().words.first().shown, "Nothing found"),
            listOf("Abbreviations", Abbreviations.groups.first().items.first().short, "Nothing found"),
        )
        for (pane in panes) {
            val (title, entry, empty) = pane
            host.type(title)
            host.tapText(title)
            assertTrue("$title: ${host.seen()}", host.seen().any { it.contains(entry) })
            if (pane.size > 3) {
                host.tapText(pane[3])
                assertTrue("$title: ${host.seen()}", host.seen().contains(pane[4]))
                if ("← Back" in host.seen()) host.tapText("← Back")
            }
            host.type("zzzz")
            assertTrue("$title: ${host.seen()}", host.seen().contains(empty))
            host.tapText("← Reference")
        }

        // A counter tapped in its pane opens its card over the pane; the card's ✕ closes it.
        val counter = host.vm().referenceCounters.first().items.first()
        host.type("Counters")
        host.tapText("Counters")
        // The pane kept its last query.
        host.type("")
        host.tapText(counter.word)
        host.settleUntil(6_000) { host.vm().selectedNounForCard?.kanji == counter.word }
        // The card's texts: those of the windows over the activity's.
        fun cardTexts() = host.nodes().size.let { n -> host.allNodes().drop(n).flatMap(host::labels) }
        assertTrue(cardTexts().toString(), counter.word in cardTexts())
        host.tapDescribed("Close")
        host.settleUntil(6_000) { host.vm().selectedNounForCard == null && cardTexts().isEmpty() }
        assertEquals(emptyList<String>(), cardTexts())
    }
}
