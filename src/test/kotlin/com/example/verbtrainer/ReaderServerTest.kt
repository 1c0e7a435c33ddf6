package com.example.verbtrainer

import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the reader tab, signed in, with the stand-in server in-process: a text generated
 * on a topic, its translation, its level check, and the check of a text left empty once its
 * readings are stripped, refused as not Japanese.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReaderServerTest {

    @get:Rule
    val standIn = StandInServerRule(StandInCredentialProvider.Account("300", "reader@example.com", "Reader"))
    private val server get() = standIn.server

    @Test
    fun generateTranslateAndCheckThroughTheServer() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        host.signIn()
        assertTrue(vm.isSignedIn)

        val ui = ReaderUi(host)
        ui.openReader()
        // A text on a topic.
        ui.type("e.g. travel", "food")
        ui.click("Create")
        assertTrue(ui.texts().toString(), ui.waitFor("練習"))
        // Its translation.
        ui.click("Translate")
        assertTrue(ui.texts().toString(), ui.waitFor("[stand-in] これは"))
        // Its level check.
        ui.click("Check")
        assertTrue(ui.texts().toString(), ui.waitFor("[stand-in] no model here"))
        // Only readings: nothing is left to check.
        ui.click("Edit")
        ui.type("Paste or type a paragraph", "（よみ）")
        ui.click("Show")
        ui.click("Check")
        assertTrue(ui.texts().toString(), ui.waitFor("This doesn't look like Japanese text."))
    }
}
