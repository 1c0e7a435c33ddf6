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

/**
 * Drives the app's windows (the activity, the settings sheet and the dialogs over it) through
 * their semantics, as a user's taps, typing and slider moves would.
 */
object SettingsDriver {

    private fun composeRoots(v: View, out: MutableList<ViewRootForTest>) {
        if (v is ViewRootForTest) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoots(v.getChildAt(i), out)
    }

    /** Every window's root view, the activity's first (WindowManagerGlobal keeps them). */
    private fun windows(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (f.get(inst) as List<View>).toList()
    }

    /** All semantics nodes of every window, in tree order. */
    fun nodes(): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        windows().forEach { composeRoots(it, roots) }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun texts(): List<String> = nodes().flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList())
    }

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** The first node labelled [label] (the last with [last]; a label that starts with it when none is equal). */
    private fun indexOf(label: String, last: Boolean = false): Int {
        val all = nodes()
        fun find(p: (String) -> Boolean) =
            if (last) all.indexOfLast { n -> n.labels().any(p) } else all.indexOfFirst { n -> n.labels().any(p) }
        var i = find { it == label }
        if (i < 0) i = find { it.startsWith(label) }
        check(i >= 0) { "no \"$label\" on screen: ${texts()} in windows ${windows().map { it.javaClass.name }}" }
        return i
    }

    /** A tap on the node labelled [label] (or its nearest clickable ancestor). */
    fun click(host: AppHost, label: String, last: Boolean = false) {
        var n: SemanticsNode? = nodes()[indexOf(label, last)]
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        checkNotNull(n) { "\"$label\" is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(800)
    }

    /** A tap on the first clickable node after the label (a row's switch). */
    fun clickAfter(host: AppHost, label: String) {
        val all = nodes()
        val n = all.drop(indexOf(label) + 1).first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        n.config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(800)
    }

    /** Types [text] into the first text field after the label. */
    fun typeAfter(host: AppHost, label: String, text: String) {
        val all = nodes()
        val n = all.drop(indexOf(label) + 1).first { it.config.getOrNull(SemanticsActions.SetText) != null }
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        host.settle(800)
    }

    /** Moves the first slider after the label to [value]. */
    fun slideAfter(host: AppHost, label: String, value: Float) {
        val all = nodes()
        val n = all.drop(indexOf(label) + 1).first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        n.config[SemanticsActions.SetProgress].action!!.invoke(value)
        host.settle(800)
    }

    fun vm(host: AppHost): QuizViewModel = ViewModelProvider(host.activity)[QuizViewModel::class.java]

    /** Waits for the bundled word lists, then opens the sheet from the header's gear. */
    fun openSettings(host: AppHost) {
        host.settleUntil { vm(host).dictRefreshTick > 0 }
        click(host, "Settings")
        host.settleUntil(40_000) { texts().contains("Colour scheme") || texts().contains("Цветовая схема") }
    }
}
