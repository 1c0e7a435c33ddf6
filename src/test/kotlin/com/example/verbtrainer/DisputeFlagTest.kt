package com.example.verbtrainer

import androidx.lifecycle.ViewModelProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J29 from the start: the flag under a checked counter card captures the shot and opens the dispute of that answer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DisputeFlagTest {

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun flagOpensTheDisputeOfTheAnswer() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        val ui = ReaderUi(host)
        ui.tapText("Quiz")
        host.settle(1_500)
        // The section bar numbers the sections (1 grammar, 3 counters, 4 mixed, 5 transitivity).
        ui.click("3")
        host.settleUntil(20_000) { vm.counterQuestion != null && !vm.counterLoading }
        assertTrue(ui.texts().toString(), ui.waitFor(vm.counterPrompt(false)))

        ui.type("漢字・かな・romaji", "ねこ")
        ui.click("Check")
        assertFalse(vm.counterCorrect)
        val entry = vm.testLogOf(3).first()
        assertNull(vm.disputeRequest)

        ui.click("Dispute")
        host.settleUntil(10_000) { vm.disputeRequest != null }
        val req = vm.disputeRequest!!
        assertEquals(entry, req.entry)
        assertTrue(File(req.shotPath!!).length() > 0)
    }
}
