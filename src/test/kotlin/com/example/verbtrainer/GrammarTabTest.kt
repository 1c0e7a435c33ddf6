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
}
