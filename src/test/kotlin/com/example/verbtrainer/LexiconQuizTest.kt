package com.example.verbtrainer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * From the start, Quiz → 語: the card's speaker turns audio questions off and leaves the word; the
 * word answered with its meaning (JP → EN, right), then with the direction switched a meaning
 * answered with the word's reading (EN → JP, right) and with another word (wrong); the history
 * holds the three and the score shows 2/3.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LexiconQuizTest {

    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    /** Types [text] into the answer field (its placeholder names the direction) and checks it. */
    private fun answer(ui: ReaderUi, vm: QuizViewModel, text: String) {
        ui.type(if (vm.lexDirection == LexDirection.RU_TO_JP) "漢字・かな・romaji" else "Translation in English", text)
        ui.click("Check")
        assertTrue(vm.lexChecked)
    }

    private fun next(ui: ReaderUi, vm: QuizViewModel, click: String = "›") {
        val before = vm.lexQuestion
        ui.click(click)
        ui.host.settleUntil { !vm.lexLoading && vm.lexQuestion != null && vm.lexQuestion !== before }
        ui.host.settle(1_000)
    }

    @Test
    fun bothDirectionsRightAndWrong() {
        // A Japanese voice, so the card shows its speaker. The engine is an app-wide singleton:
        // an earlier start in this process may hold it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE)
        JapaneseTts.shutdown()
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = SettingsDriver.vm(host)
        host.settleUntil { vm.dictRefreshTick > 0 }
        ui.tapText("Quiz")
        host.settle(1_500)
        ui.tapSection("Vocabulary")
        host.settleUntil { vm.lexQuestion != null && !vm.lexLoading }
        host.settle(1_000)
        assertEquals(LexDirection.JP_TO_RU, vm.lexDirection)
        val q1 = vm.lexQuestion!!
        assertTrue(ui.texts().toString(), q1.word in ui.texts())
        // The card's speaker turns audio questions off; the word stays.
        host.tapDescribed("Audio questions on")
        assertTrue(vm.lexAudioOff)
        assertTrue(ui.texts().toString(), "Audio questions off" in ui.texts())
        assertSame(q1, vm.lexQuestion)
        answer(ui, vm, AnswerCheck.splitSenses(q1.translationEn).first())
        assertTrue(vm.lexCorrect)

        next(ui, vm, "JP")
        assertEquals(LexDirection.RU_TO_JP, vm.lexDirection)
        val q2 = vm.lexQuestion!!
        assertTrue(ui.texts().toString(), vm.lexPromptMeaning(false) in ui.texts())
        answer(ui, vm, q2.reading)
        assertTrue(vm.lexCorrect)

        next(ui, vm)
        answer(ui, vm, "ぬぬぬぬ")
        assertFalse(vm.lexCorrect)
        assertFalse(vm.lexNear || vm.lexAlso)

        val log = vm.testLogOf(2)
        assertEquals(listOf(QuizOutcome.WRONG, QuizOutcome.CORRECT, QuizOutcome.CORRECT), log.take(3).map { it.outcome })
        assertEquals(2, vm.lexScore)
        assertEquals(3, vm.lexTotal)
        assertTrue(ui.texts().toString(), "2/3" in ui.texts())
    }
}
