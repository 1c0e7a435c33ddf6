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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the start, page 1's conjugation quiz: a question answered right, one answered wrong
 * (the mistake is explained) and one left empty (Skip takes two taps); the history holds them and
 * the score moved; a double tap on «History» only arms the clear, a second one clears it; the
 * score is reset the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class QuizHistoryScoreTest {

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun nodes(host: AppHost): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        views(host.activity.window.decorView).filterIsInstance<ViewRootForTest>()
            .forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun center(host: AppHost, text: String): Pair<Float, Float> {
        val b = nodes(host).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }.boundsInWindow
        return (b.left + b.right) / 2f to (b.top + b.bottom) / 2f
    }

    private fun doubleTap(host: AppHost, text: String) {
        val (x, y) = center(host, text)
        host.doubleTap(x, y)
    }

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun historyAndScoreClearWithTwoDoubleTaps() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        val (qx, qy) = center(host, "Quiz")
        host.tap(qx, qy)
        // Leave the favourites-only quiz of a new install (the bookmark chip's action).
        host.activity.runOnUiThread { vm.toggleQuizReviewOnly() }
        host.settleUntil(20_000) { vm.currentCorrectAnswer.isNotEmpty() }
        host.settle(1_500)
        val right = vm.currentCorrectAnswer
        val field = nodes(host).last { it.config.getOrNull(SemanticsActions.SetText) != null }
        host.activity.runOnUiThread { field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(right)) }
        host.settle(500)
        val (cx, cy) = center(host, "Check")
        host.tap(cx, cy)
        assertTrue(vm.isCorrect)
        assertEquals(1, vm.score)
        assertTrue(host.texts().toString(), host.texts().contains("1/1"))
        assertEquals(1, vm.testLogOf(0).size)

        // Wrong: the mistake is explained under the card.
        val (nx, ny) = center(host, "›")
        host.tap(nx, ny)
        host.settleUntil(10_000) { !vm.isChecked && vm.currentCorrectAnswer.isNotEmpty() }
        host.settle(1_500)
        val field2 = nodes(host).last { it.config.getOrNull(SemanticsActions.SetText) != null }
        host.activity.runOnUiThread { field2.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("たべなかったでしょう")) }
        host.settle(500)
        val (c2x, c2y) = center(host, "Check")
        host.tap(c2x, c2y)
        assertTrue(vm.isChecked)
        assertFalse(vm.isCorrect)
        assertEquals(1, vm.score)
        val mistake = vm.quizMistake.orEmpty().filterNot { it.isWhitespace() }
        assertTrue(mistake.isNotEmpty())
        assertTrue(host.texts().toString(), host.texts().joinToString("").filterNot { it.isWhitespace() }.contains(mistake))

        // Empty: the button is Skip, and skipping takes two taps.
        val (n2x, n2y) = center(host, "›")
        host.tap(n2x, n2y)
        host.settleUntil(10_000) { !vm.isChecked && vm.currentCorrectAnswer.isNotEmpty() }
        host.settle(1_500)
        val (sx, sy) = center(host, "Skip")
        host.tap(sx, sy)
        assertFalse(vm.isChecked)
        val (s2x, s2y) = center(host, "Skip?")
        host.tap(s2x, s2y)
        assertTrue(vm.isChecked)
        assertTrue(vm.quizSkipped)
        assertEquals(
            listOf(QuizOutcome.SKIPPED, QuizOutcome.WRONG, QuizOutcome.CORRECT),
            vm.testLogOf(0).take(3).map { it.outcome },
        )
        val scoreText = "${vm.scoreShown}/${vm.totalShown}"

        // The first double tap arms only.
        doubleTap(host, "History")
        assertEquals(3, vm.testLogOf(0).size)
        doubleTap(host, "History")
        assertEquals(0, vm.testLogOf(0).size)

        doubleTap(host, scoreText)
        assertEquals(1, vm.score)
        doubleTap(host, scoreText)
        assertEquals(0, vm.score)
        assertEquals(0, vm.totalQuestions)
        assertTrue(host.texts().toString(), host.texts().contains("0/0"))
    }
}
