/*
 * Runs the quiz's Counters section as a user would. It answers one counter question with the
 * expected answer, moves to the next question and answers it wrongly. After each check the test
 * compares the view model's flags, score and total and the newest test-log outcome with what the
 * screen shows. The database is closed before and after the test, so the app starts from a fresh
 * instance.
 */
package com.example.verbtrainer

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

/** From the quiz tab's 数 section: a counter answered right, the next one wrong (its mistake note). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CounterQuizTest {

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun counterAnsweredRightThenWrong() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = ui.openQuizSection("Counters")
        // Waits until a question exists and has finished loading; checking the prompt earlier
        // could see an empty card.
        host.settleUntil(20_000) { vm.counterQuestion != null && !vm.counterLoading }
        assertTrue(ui.texts().toString(), ui.waitFor(vm.counterPrompt(false)))

        // The first of the answer parts is typed, so this answer must be judged correct.
        ui.type("漢字・かな・romaji", vm.counterAnswerParts().first)
        ui.click("Check")
        assertTrue(vm.counterChecked)
        assertTrue(vm.counterCorrect)
        assertEquals(1, vm.counterScore)
        assertTrue(ui.texts().toString(), ui.waitFor(vm.counterExpectedAnswer()))
        // The first log entry holds the check just made; after the wrong answer below, that same
        // position holds WRONG.
        assertEquals(QuizOutcome.CORRECT, vm.testLogOf(3).first().outcome)

        ui.click("›")
        // After "›" the card must be unchecked and loaded again before the next answer can be
        // typed.
        host.settleUntil(10_000) { !vm.counterChecked && vm.counterQuestion != null && !vm.counterLoading }
        ui.type("漢字・かな・romaji", "ねこ")
        ui.click("Check")
        assertTrue(vm.counterChecked)
        assertFalse(vm.counterCorrect)
        // The wrong answer leaves the score at 1 while the total rises to 2, and the screen shows
        // both as "1/2".
        assertEquals(1, vm.counterScore)
        assertEquals(2, vm.counterTotal)
        assertEquals(QuizOutcome.WRONG, vm.testLogOf(3).first().outcome)
        assertTrue(ui.texts().toString(), ui.waitFor("1/2"))
    }
}
