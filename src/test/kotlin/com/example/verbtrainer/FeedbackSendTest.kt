package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * J65 (a bug report with a screenshot, and one made while the server is down), J19 (a word
 * suggestion) and J67 (the usage ping), each from the app's start, with the stand-in server running
 * in-process. The workers run as WorkManager would run them (work-testing is not served on Maven
 * Central, so they are built with their parameters here).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FeedbackSendTest {

    private lateinit var server: StandInServer
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        server = StandInServer(0)
        ServerConfig.override = server.baseUrl()
        AppHost.closeDatabase()
    }

    private var host: AppHost? = null

    @After
    fun stop() {
        // The activity (and its VM's work) ends before the database closes.
        host?.let { it.controller.pause().stop().destroy(); it.settle(500) }
        AppHost.closeDatabase()
        ServerConfig.override = System.getProperty("verbtrainer.server")
        server.stop()
    }

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    @Test
    fun bugReportWithScreenshotArrivesAndItsStatusShowsInHistory() {
        val host = AppHost().also { host = it }
        val vm = host.vm()
        // The bundled import ends before the test closes the database.
        host.settleUntil { vm.dictRefreshTick > 0 }
        // The screenshot-first path: the window is captured and saved, then the form would open.
        val shot = mutableStateOf<String?>(null)
        val show = mutableStateOf(false)
        val taking = mutableStateOf(true)
        val tips = mutableListOf<String>()
        runBlocking {
            FeedbackScreenshotTask(host.activity.window.decorView, { tips += it }, "failed", host.activity, shot, show, taking).run()
        }
        assertNotNull(shot.value)
        val path = shot.value!!
        assertTrue(File(path).name.startsWith("auto_") && File(path).length() > 0)
        assertTrue(show.value && !taking.value && tips.isEmpty())

        val res = runBlocking {
            Feedback.submit(host.activity, Feedback.Kind.BUG, "Quiz: the card stays blank", "me@example.com",
                mapOf("from" to "settings"), vm.accountToken, listOf(path))
        }
        assertEquals(Feedback.Result.SENT, res)
        assertEquals(1, server.feedback.size)
        val got = server.feedback[0]
        assertEquals("bug", got["kind"])
        assertEquals("Quiz: the card stays blank", got["text"])
        assertEquals("me@example.com", got["contact"])
        @Suppress("UNCHECKED_CAST")
        val images = got["images"] as List<ByteArray>
        assertEquals(1, images.size)
        // A JPEG: the shot as saved.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), images[0].copyOf(2))

        // "My messages": the item is sent, and the server's status word comes back.
        runBlocking { Feedback.refreshStatus(host.activity) }
        val item = Feedback.history.first()
        assertEquals(got["id"], item.id)
        assertEquals(Feedback.State.SENT, item.state)
        assertEquals("delivered", item.server)
    }

    @Test
    fun reportWhileServerIsDownIsQueuedAndSentByTheWorker() {
        val host = AppHost().also { host = it }
        val vm = host.vm()
        // The bundled import ends before the test closes the database.
        host.settleUntil { vm.dictRefreshTick > 0 }
        server.stop()
        val res = runBlocking {
            Feedback.submit(host.activity, Feedback.Kind.IDEA, "Add a dark widget", "", emptyMap(), vm.accountToken, emptyList())
        }
        assertEquals(Feedback.Result.QUEUED, res)
        val item = Feedback.history.first()
        assertEquals(Feedback.State.QUEUED, item.state)

        // The server is back: the worker WorkManager was given sends the message.
        server = StandInServer(0)
        ServerConfig.override = server.baseUrl()
        assertEquals(ListenableWorker.Result.success(), AppHost.runWorker<FeedbackSendWorker>(host.activity, item.id))
        assertTrue(server.feedback.any { it["id"] == item.id && it["text"] == "Add a dark widget" })
        Feedback.load(host.activity)
        assertEquals(Feedback.State.SENT, Feedback.history.first { it.id == item.id }.state)
    }

    @Test
    fun wordSuggestionArrives() {
        val host = AppHost().also { host = it }
        val vm = host.vm()
        // The bundled import ends before the test closes the database.
        host.settleUntil { vm.dictRefreshTick > 0 }
        var result: SuggestOutbox.Result? = null
        vm.submitSuggestion(mapOf("word" to "食べる", "reading" to "たべる", "ru" to "есть", "en" to "to eat",
            "comment" to "", "kanji" to "false")) { result = it }
        host.settleUntil { result != null }
        assertEquals(SuggestOutbox.Result.QUEUED, result)
        val queued = File(app.filesDir, "suggest_outbox").listFiles { f -> f.name.endsWith(".json") }!!.single()
        val id = queued.name.removeSuffix(".json")
        assertEquals(ListenableWorker.Result.success(), AppHost.runWorker<SuggestSendWorker>(host.activity, id))
        assertEquals(1, server.suggestions.size)
        assertEquals("食べる", server.suggestions[0]["word"])
        assertEquals("to eat", server.suggestions[0]["en"])
        assertTrue(!queued.exists())
    }

    @Test
    fun usagePingArrives() {
        val host = AppHost().also { host = it }
        host.settleUntil { host.vm().dictRefreshTick > 0 }
        assertEquals(ListenableWorker.Result.success(), AppHost.runWorker<StatsPingWorker>(host.activity, null))
        val ping = server.pings.last()
        assertEquals(StatsReporter.deviceId(app), ping["device_id"])
        assertTrue(ping.containsKey("session_seconds") && ping.containsKey("db_version"))
    }
}
