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

/** The grammar page from the app's start: lessons, the reference catalogue, its panes and deep links. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GrammarTabTest {

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    private fun AppHost.nodes(): List<SemanticsNode> {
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
    private fun AppHost.seen(): List<String> {
        val v = activity.window.decorView
        v.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)))
        return texts()
    }

    /** Taps the middle of the first node showing [text]. */
    private fun AppHost.tapText(text: String) {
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
    private fun AppHost.type(text: String) {
        val w = activity.window.decorView.width.toFloat()
        val n = nodes().last {
            val b = it.boundsInWindow
            it.config.getOrNull(SemanticsActions.SetText) != null && b.width > 0f && b.left >= 0f && b.right <= w
        }
        activity.runOnUiThread { n.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }
        settle(800)
    }

    private fun AppHost.openGrammarTab() {
        tapText("Grammar")
        settleUntil(10_000) { seen().contains("Lessons") }
        // the pager's page animation ends before the page takes taps
        settle(2_000)
    }

    /** J33: a search narrows the lessons; a lesson opens, its topic shows, and it is marked studied. */
    @Test
    fun lessonOpensAndIsMarkedStudied() {
        val host = AppHost()
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() || host.vm().dictRefreshTick > 0 }
        host.openGrammarTab()
        assertTrue(host.seen().toString(), host.seen().containsAll(listOf("X は Y です: the copula", "じゃないです and も")))
        host.type("じゃない")
        assertTrue(host.seen().toString(), "じゃないです and も" in host.seen() && "X は Y です: the copula" !in host.seen())
        host.type("")
        assertTrue(host.seen().toString(), host.seen().contains("X は Y です: the copula"))
        host.tapText("X は Y です: the copula")
        host.tapText("Noun は Noun です")
        assertTrue(host.seen().toString(), host.seen().contains("私は学生です。"))
        assertFalse("L1" in host.vm().grammarStudied)
        host.tapText("Mark as studied")
        assertTrue("L1" in host.vm().grammarStudied)
        assertTrue(host.seen().toString(), host.seen().contains("Studied ✓"))
        host.tapText("← Lessons")
        assertTrue("L1" in host.vm().grammarStudied)
    }

    /**
     * J34–J53: the catalogue search narrows the list; each pane opens with its entries, and a
     * search matching nothing shows its empty state. J5x: a card's deep link opens its pane.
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
        val panes = listOf(
            "Kana" to "あ", "Radicals" to Radicals.list.first().char, "Counters" to Counters.ordered.first(),
            "Particles" to "は", "Onomatopoeia" to "わくわく",
            "Wasei-eigo" to WaseiEigo.groups.first().words.first().word,
            "Yoji and proverbs" to YojiKotowaza.items.first().word,
            "Live speech" to LiveSpeech.groups.first().words.first().shown,
            "Abbreviations" to Abbreviations.groups.first().items.first().short,
        )
        for ((title, entry) in panes) {
            host.type(title)
            host.tapText(title)
            assertTrue("$title: ${host.seen()}", host.seen().any { it.contains(entry) })
            host.type("zzzz")
            assertTrue("$title: ${host.seen()}", host.seen().contains("Nothing found"))
            host.tapText("← Reference")
        }
    }

    /** J35–J53: a word card's article request (here the keigo one) opens its pane with the word. */
    @Test
    fun cardArticleRequestOpensItsPane() {
        val host = AppHost()
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() || host.vm().dictRefreshTick > 0 }
        val verb = Keigo.verbs.first().plain.text
        host.activity.runOnUiThread { host.vm().keigoArticleRequest = verb }
        host.settleUntil(10_000) { host.seen().contains("← Reference") }
        assertTrue(host.vm().keigoArticleRequest == null)
        assertEquals(RefPane.KEIGO, host.vm().refPane)
        assertTrue(host.seen().toString(), host.seen().any { it.contains(verb) } && "Nothing found" !in host.seen())
    }
}
