package com.example.verbtrainer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * A bug report (written in the form with a picture from the gallery, its status in "my
 * messages"; an empty report refused; one made while the server is down), a word suggestion
 * and the usage ping, each from the app's start, with the stand-in server running in-process. The workers run as WorkManager would run them (work-testing is not served on Maven
 * Central, so they are built with their parameters here).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FeedbackSendTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private var host: AppHost? = null

    @After
    fun stop() {
        // The activity (and its VM's work) ends before the rule closes the database.
        host?.let { it.controller.pause().stop().destroy(); it.settle(500) }
    }

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    /** The form's Send button is switched off (its node is disabled). */
    private fun sendIsOff(): Boolean {
        val nodes = SettingsDriver.nodes()
        var n: SemanticsNode? = nodes.first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Send to developer" } == true }
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n!!.config.contains(SemanticsProperties.Disabled)
    }

    private fun openForm(host: AppHost) {
        SettingsDriver.openSettings(host)
        SettingsDriver.click(host, "Write to the developer")
        host.settleUntil(10_000) { SettingsDriver.texts().contains("Send to developer") }
    }

    @Test
    fun bugReportWithTextAndAScreenshotArrivesAndItsStatusShowsInMyMessages() {
        val host = AppHost().also { host = it }
        openForm(host)
        SettingsDriver.click(host, "Bug")
        SettingsDriver.typeAfter(host, "Message", "Quiz: the card stays blank")
        // The gallery the form opens answers with one picture.
        val png = File(app.cacheDir, "shot.png")
        png.outputStream().use {
            Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/1")
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { png.inputStream() }
        SettingsDriver.click(host, "From\ngallery")
        val picker = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        host.settleUntil(10_000) { SettingsDriver.texts().contains("Screenshots · 1 of 3") }
        SettingsDriver.click(host, "Send to developer")
        host.settleUntil(15_000) { server.feedback.isNotEmpty() }

        assertEquals(1, server.feedback.size)
        val got = server.feedback[0]
        assertEquals("bug", got["kind"])
        assertEquals("Quiz: the card stays blank", got["text"])
        assertTrue((got["meta"] as String).contains("\"from\":\"settings\""))
        @Suppress("UNCHECKED_CAST")
        val images = got["images"] as List<ByteArray>
        assertEquals(1, images.size)
        // A JPEG: the picture as the form prepared it.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), images[0].copyOf(2))

        // The developer answers; the sheet's status line opens "my messages", which shows it.
        server.feedbackStatus[got["id"] as String] = "done"
        host.settleUntil(10_000) { SettingsDriver.texts().any { it.startsWith("Sent ") } }
        SettingsDriver.click(host, "My messages")
        host.settleUntil(10_000) { SettingsDriver.texts().contains("done ✓") }
        assertTrue(SettingsDriver.texts().contains("done ✓"))
        assertTrue(SettingsDriver.texts().contains("Quiz: the card stays blank"))
        assertEquals(Feedback.State.SENT, Feedback.history.single().state)
    }

    @Test
    fun anEmptyReportIsRefused() {
        val host = AppHost().also { host = it }
        openForm(host)
        // Nothing chosen or written: Send is off and the form says what it needs.
        assertTrue(sendIsOff())
        assertTrue(SettingsDriver.texts().contains("Choose a type and write at least a few words"))
        SettingsDriver.click(host, "Bug")
        assertTrue(sendIsOff())
        // A section and no words, or only spaces, is still empty.
        SettingsDriver.typeAfter(host, "Message", "Quiz: ")
        assertTrue(sendIsOff())
        SettingsDriver.typeAfter(host, "Message", "   ")
        assertTrue(sendIsOff())
        SettingsDriver.typeAfter(host, "Message", "Quiz: the card stays blank")
        assertTrue(!sendIsOff())
        assertTrue(server.feedback.isEmpty())
    }

    @Test
    fun aSectionPickedFromTheMenuPrefixesTheMessageOnce() {
        val host = AppHost().also { host = it }
        openForm(host)
        SettingsDriver.typeAfter(host, "Message", "the card stays blank")
        // A drawn frame lays the field out with the typed text before the next tap.
        ReaderUi(host).nodes()
        // The chip right of «Message» opens the section menu.
        SettingsDriver.clickAfter(host, "Message")
        SettingsDriver.click(host, "Quiz", last = true)
        assertTrue(SettingsDriver.texts().toString(), SettingsDriver.texts().contains("Quiz: the card stays blank"))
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
        standIn.server = StandInServer(0)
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
