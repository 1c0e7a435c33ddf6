package com.example.verbtrainer

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A phrase translated through the cloud path (the stand-in server), signed in, and kept in
 * the history. Nothing in the first commit opens the translator (its ☰ menu is only named in a
 * text), so the activity's own view hosts TranslatorScreen with the activity's view model.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TranslatorCloudTest {

    @get:Rule
    val standIn = StandInServerRule(StandInCredentialProvider.Account("310", "translator@example.com", "Translator"))
    private val server get() = standIn.server

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun aPhraseIsTranslatedThroughTheCloud() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        host.signIn()
        assertTrue(vm.isSignedIn)

        views(host.activity.window.decorView).filterIsInstance<ComposeView>().first().setContent {
            TranslatorScreen(vm) {}
        }
        host.settle(1_000)
        val ui = ReaderUi(host)
        ui.type("Text to translate", "Good morning")
        ui.click("Translate")
        assertTrue(ui.texts().toString(), ui.waitFor("[stand-in en→ja] Good morning"))
        assertTrue(ui.texts().toString(), ui.texts().contains("Cloud"))
        // The history row under it.
        host.settleUntil(5_000) { ui.texts().count { it == "[stand-in en→ja] Good morning" } == 2 }
        assertTrue(ui.texts().toString(), ui.texts().count { it == "[stand-in en→ja] Good morning" } == 2)
    }
}
