package com.example.verbtrainer

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the quiz tab's 文 section over the bundled task pool (lesson L1 studied): a guest
 * compares an answer with the sample; an empty answer turns the button into Skip (two taps, the
 * sample shows); signed in, one answer is graded right and one wrong by the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GrammarPracticeTest {

    @get:Rule
    val standIn = StandInServerRule(StandInCredentialProvider.Account("309", "grammar@example.com", "Grammar"))
    private val server get() = standIn.server

    @Test
    fun compareSkipAndServerGrading() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        // The grammar tab (tested on its own) marks the lesson studied.
        host.activity.runOnUiThread { vm.toggleGrammarStudied("L1") }
        val ui = ReaderUi(host)
        ui.tapText("Quiz")
        host.settle(1_500)
        ui.tapSection("Grammar")
        // The grammar tab beside it has course chips of the same names: the one on screen.
        val w = host.activity.window.decorView.width
        val chip = ui.nodes().first { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Genki I–II" } == true &&
                n.boundsInWindow.left >= 0f && n.boundsInWindow.right <= w
        }.boundsInWindow
        host.tap((chip.left + chip.right) / 2f, (chip.top + chip.bottom) / 2f)
        host.settleUntil(10_000) { vm.grammarPracticeTask != null }
        val first = vm.grammarPracticeTask ?: error(ui.texts().toString())
        assertTrue(ui.texts().toString(), ui.waitFor(first.promptEn))

        // A guest compares with the sample.
        ui.type("漢字・かな・romaji", "わたしはがくせいです")
        ui.click("Compare")
        assertTrue(ui.texts().toString(), ui.waitFor("Sample translation:"))
        assertTrue(vm.grammarPracticeSampleRevealed)

        // An empty answer: the button is Skip and takes two taps.
        ui.click("Next task")
        host.settleUntil(5_000) { !vm.grammarPracticeSampleRevealed && vm.grammarPracticeTask != null }
        ui.click("Skip")
        assertFalse(vm.grammarPracticeSampleRevealed)
        ui.click("Skip?")
        assertTrue(vm.grammarPracticeSampleRevealed)
        assertTrue(ui.texts().toString(), ui.waitFor("Sample translation:"))

        // Signed in: the server grades the answer.
        host.signIn()
        assertTrue(vm.isSignedIn)
        ui.click("Next task")
        host.settleUntil(5_000) { !vm.grammarPracticeSampleRevealed && vm.grammarPracticeTask != null }
        ui.type("漢字・かな・romaji", vm.grammarPracticeTask!!.referenceJp)
        ui.click("Check")
        assertTrue(ui.texts().toString(), ui.waitFor("Correct"))
        assertEquals(true, (vm.grammarPracticeResult as AuthService.GradeResult.Ok).correct)
        ui.click("Next task")
        host.settleUntil(5_000) { vm.grammarPracticeResult == null && vm.grammarPracticeTask != null }
        ui.type("漢字・かな・romaji", "ねこです")
        ui.click("Check")
        assertTrue(ui.texts().toString(), ui.waitFor("Not quite"))
        assertTrue(ui.texts().toString(), ui.waitFor("Correct answer:"))
        assertEquals(false, (vm.grammarPracticeResult as AuthService.GradeResult.Ok).correct)
    }
}
