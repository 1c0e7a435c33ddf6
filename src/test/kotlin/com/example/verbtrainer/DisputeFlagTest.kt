package com.example.verbtrainer

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the start: the flag under a checked counter card captures the shot and opens the dispute
 * of that answer; the report sheet sends it, with the shot, to the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DisputeFlagTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun flagOpensTheDisputeOfTheAnswerAndItsReportArrives() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = ui.openQuizSection("Counters")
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

        // The report sheet: a reason is needed, then the report goes with its shot.
        assertTrue(ui.texts().toString(), ui.waitFor("Dispute the check"))
        ui.click("The expected answer is wrong")
        ui.click("Send")
        host.settleUntil(15_000) { server.feedback.isNotEmpty() }
        val got = server.feedback.single()
        assertEquals("dispute", got["kind"])
        assertTrue((got["meta"] as String).contains("\"reason\":\"expected_wrong\""))
        assertEquals(1, (got["images"] as List<*>).size)
        assertNull(vm.disputeRequest)
        assertTrue(vm.isDisputed(entry))
    }
}
