package com.example.verbtrainer

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * From the reader tab: the on-device chat loads the model through the native engine (its
 * stand-in, stubs/native, built by the test build) and a message gets a reply streamed back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReaderChatTest {

    @Test
    fun aChatMessageGetsAReplyFromTheOnDeviceModel() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        // As on a device: the app's native libraries where the package manager unpacked them, and
        // the model in the translator's folder.
        val app = ApplicationProvider.getApplicationContext<Context>()
        app.applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        File(translatorModelDir(app), "model.gguf").writeText("stand-in model")

        val ui = ReaderUi(host)
        ui.openReader()
        ui.click("Chat")
        ui.click("Russian")
        host.settleUntil(20_000) { LocalTranslator.state == LocalTranslator.State.READY }
        assertEquals(LocalTranslator.error, LocalTranslator.State.READY, LocalTranslator.state)
        ui.type("Message", "Привет, как дела?")
        ui.click("Send")
        // The finished reply offers its translation.
        assertTrue(ui.texts().toString(), ui.waitFor("Translation"))
        assertEquals(ui.texts().toString(), 2, ui.texts().count { it == "Привет, как дела?" })
    }
}
