package com.example.verbtrainer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider

/** The reader tab as a user reaches it: every window's semantics, taps on labels, typing. */
class ReaderUi(val host: AppHost) {

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        return (f.get(inst) as List<View>).toList()
    }

    fun nodes(): List<SemanticsNode> {
        host.draw()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        // A draw pass: the Compose roots measure and lay out before they draw (lazy lists place
        // their new rows then), so semantics are current.
        windowRoots().filter { it.isAttachedToWindow }
            .forEach { it.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
        windowRoots().flatMap(::views).filterIsInstance<ViewRootForTest>()
            .forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun labels(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    fun texts(): List<String> = nodes().flatMap(::labels)

    /**
     * From the start: waits for the word lists, opens the quiz tab and taps section [name] on its
     * bar; gives the activity's view model.
     */
    fun openQuizSection(name: String): QuizViewModel {
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        tapText("Quiz")
        host.settle(1_500)
        tapSection(name)
        return vm
    }

    /** The quiz bar's cell of section [name] (its word is drawn; the cell is named "Name" or "Name: due"). */
    fun sectionCell(name: String): SemanticsNode = awaitNodes { n ->
        n.parent?.config?.getOrNull(SemanticsProperties.Selected) != null &&
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()).any { it == name || it.startsWith("$name: ") }
    }.first()

    /** A finger tap at the centre of the quiz bar's cell of section [name]. */
    fun tapSection(name: String) {
        val b = sectionCell(name).boundsInWindow
        host.tap((b.left + b.right) / 2f, (b.top + b.bottom) / 2f)
    }

    /** The nodes that [match], once there are some (under load a field or button can come a frame
     *  after the screen's other content); at most 20 s. */
    private fun awaitNodes(match: (SemanticsNode) -> Boolean): List<SemanticsNode> {
        var found = emptyList<SemanticsNode>()
        host.settleUntil(20_000) { found = nodes().filter(match); found.isNotEmpty() }
        return found
    }

    private fun subtreeLabels(n: SemanticsNode): List<String> = labels(n) + n.children.flatMap(::subtreeLabels)

    /** Taps the centre of the node showing [label]. */
    fun tapText(label: String) {
        val b = awaitNodes { label in labels(it) }.first().boundsInWindow
        host.tap((b.left + b.right) / 2f, (b.top + b.bottom) / 2f)
    }

    /** Clicks the innermost clickable whose content shows [label] (a button, an icon button). */
    fun click(label: String) {
        val n = awaitNodes { it.config.getOrNull(SemanticsActions.OnClick) != null && label in subtreeLabels(it) }
            .minBy { subtreeLabels(it).size }
        n.config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(500)
    }

    /** Types [text] into the text field showing [placeholder] (once it is on screen). */
    fun type(placeholder: String, text: String) {
        val isField = { n: SemanticsNode -> n.config.getOrNull(SemanticsActions.SetText) != null }
        val fields = awaitNodes { isField(it) && subtreeLabels(it).any { l -> l.startsWith(placeholder) } }.ifEmpty { nodes().filter(isField) }
        val n = fields.firstOrNull { f -> subtreeLabels(f).any { it.startsWith(placeholder) } }
            ?: if (placeholder.startsWith("e.g.")) fields.first() else fields.last()
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        host.settle(500)
    }

    fun waitFor(label: String, millis: Long = 20_000): Boolean {
        host.settleUntil(millis) { texts().any { it.contains(label) } }
        return texts().any { it.contains(label) }
    }

    /** From the app's start: the Reader tab, the fourth of the five in the bar (drawn labels). */
    fun openReader() {
        repeat(3) {
            val b = nodes().firstOrNull { "Reader" in labels(it) }?.boundsInWindow
            val bar = host.activity.window.decorView
            if (b != null) host.tap((b.left + b.right) / 2f, (b.top + b.bottom) / 2f)
            else host.tap(bar.width * 0.7f, bar.height * 0.04f)
            host.settleUntil(5_000) { texts().any { it.startsWith("Paste or type") || it.startsWith("e.g. travel") } }
            if (texts().any { it.startsWith("e.g. travel") }) return
        }
    }
}
