/*
 * Starts the app through AppHost and drives it with ReaderUi and the QuizViewModel from
 * openQuizSection. It answers one Counters question right with its expected first part and one
 * wrong, then opens State. The counts in the view model's statsData and the shown texts must match
 * those two answers. The database is closed before and after, so each run starts from an empty
 * store.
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

/** From the start: two counters answered (one right, one wrong), then the header's chart icon shows those counts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StatsScreenTest {

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun statsShowTheAnswersJustGiven() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = ui.openQuizSection("Counters")
        // The first question loads asynchronously, so the test waits up to 20 s before reading it.
        host.settleUntil(20_000) { vm.counterQuestion != null && !vm.counterLoading }
        assertTrue(ui.texts().toString(), ui.waitFor(vm.counterPrompt(false)))

        // counterAnswerParts().first is the expected answer, so this check must come out right.
        ui.type("漢字・かな・romaji", vm.counterAnswerParts().first)
        ui.click("Check")
        assertTrue(vm.counterCorrect)
        ui.click("›")
        // After ›, the test waits until the checked state is cleared and the next question has
        // loaded.
        host.settleUntil(10_000) { !vm.counterChecked && vm.counterQuestion != null && !vm.counterLoading }
        ui.type("漢字・かな・romaji", "ねこ")
        ui.click("Check")
        assertFalse(vm.counterCorrect)
        // Settles for 1 s before leaving the quiz.
        host.settle(1_000)

        ui.click("State")
        assertTrue(ui.texts().toString(), ui.waitFor("Correct of shown"))
        // The texts can show before the stats are loaded, so the test also waits for statsData and
        // for loading to end.
        host.settleUntil(10_000) { vm.statsData != null && !vm.statsLoading }
        val d = vm.statsData!!
        assertEquals(2, d.retentionShown)
        assertEquals(1, d.retentionCorrect)
        val t = ui.texts()
        // The learned and started counts come from statsData, so the test fixes only the "1 / 2"
        // ratio.
        assertTrue(t.toString(), t.containsAll(listOf("1 / 2", "${d.countersLearned} learned · ${d.countersStarted} started")))
        assertEquals(14, vm.statsHorizon)
    }
}
