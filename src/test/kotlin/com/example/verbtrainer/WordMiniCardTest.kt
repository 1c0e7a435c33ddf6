package com.example.verbtrainer

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * J18: a word tapped in a tappable Japanese text opens its mini card. No screen of the build set
 * shows a tappable text yet, so the activity's own view gets the smallest real host: the app's
 * view model, WordMiniCardHost and a TappableJapaneseText.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class WordMiniCardTest {

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Every window's root views (the activity's and the dialogs'). */
    @Suppress("UNCHECKED_CAST")
    private fun windowRoots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        return (f.get(inst) as List<View>).toList()
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        windowRoots().flatMap(::views).filterIsInstance<ViewRootForTest>()
            .forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

    @Test
    fun tappedWordOpensItsMiniCard() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        val view = views(host.activity.window.decorView).filterIsInstance<ComposeView>().first()
        view.setContent {
            WordMiniCardHost(vm, null) { onWordTap ->
                TappableJapaneseText("昨日、りんごを食べました。", 22.sp, Color.Black, onWordTap = onWordTap)
            }
        }
        host.settle(1_000)
        val line = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith("昨日") } == true }
        val b = line.boundsInWindow
        // 食 is the 8th of the line's 13 chars.
        host.tap(b.left + (b.right - b.left) * 7.5f / 13f, (b.top + b.bottom) / 2f)
        host.settleUntil(20_000) { texts().contains("to eat") }
        assertTrue(texts().toString(), texts().contains("to eat"))
        assertTrue(texts().toString(), texts().contains("食べる"))
    }
}
