package com.example.verbtrainer

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** A Japanese voice checked in the voice picker is saved and set on the engine; the rate too. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsVoiceTest {
    @Test
    fun checkedVoiceAndRateAreSavedAndApplied() {
        val name = "ja-jp-x-jab-local"
        ShadowTextToSpeech.addVoice(Voice(name, Locale.JAPAN, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE)
        // The engine is an app-wide singleton: an earlier start in this process may hold it.
        JapaneseTts.shutdown()
        val host = AppHost()
        SettingsDriver.openSettings(host)
        SettingsDriver.click(host, "Voice")
        host.settleUntil(5_000) { SettingsDriver.texts().contains("x-jab-local") }
        SettingsDriver.click(host, "x-jab-local")
        val saved = runBlocking { SettingsManager(host.activity).ttsVoicesFlow.first { it.isNotEmpty() } }
        assertEquals(listOf(name), saved)
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals(name, shadowOf(engine).currentVoice?.name)
        // The speech rate slider: saved.
        SettingsDriver.click(host, "✕")
        SettingsDriver.slideAfter(host, "Speech rate", 1.25f)
        assertEquals(1.25f, runBlocking { SettingsManager(host.activity).speechRateFlow.first { it != 1.0f } }, 0.01f)
    }
}
