package com.example.verbtrainer

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** From the quiz tab's 対 section: a verb's pair typed right (the pair table shows), the next one wrong. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TransitivityQuizTest {

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun pairTypedRightThenWrong() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = ui.openQuizSection("Transitivity")
        host.settleUntil(20_000) { vm.trQuestion != null && !vm.trLoading }
        val q = vm.trQuestion!!
        assertTrue(ui.texts().toString(), ui.waitFor(q.srcWord))

        ui.type("漢字・かな・romaji", q.tgtWord)
        ui.click("Check")
        assertTrue(vm.trChecked)
        assertTrue(vm.trCorrect)
        assertEquals(1, vm.trScore)
        // The pair table: both verbs and the particles.
        assertTrue(ui.texts().toString(), ui.texts().containsAll(listOf(q.viWord, q.vtWord, "~が", "~を")))

        ui.click("›")
        host.settleUntil(10_000) { !vm.trChecked && vm.trQuestion != null && !vm.trLoading }
        ui.type("漢字・かな・romaji", "ねこ")
        ui.click("Check")
        assertTrue(vm.trChecked)
        assertFalse(vm.trCorrect)
        assertEquals(2, vm.trTotal)
        assertEquals(listOf(QuizOutcome.WRONG, QuizOutcome.CORRECT), vm.testLogOf(5).take(2).map { it.outcome })
        assertTrue(ui.texts().toString(), ui.waitFor("1/2"))

        // The first double tap on the score arms its reset, the second resets it.
        val score = ui.nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "1/2" } == true }
        repeat(2) { host.doubleTap(score.boundsInWindow.center.x, score.boundsInWindow.center.y) }
        assertEquals(0 to 0, vm.trScore to vm.trTotal)
    }
}
