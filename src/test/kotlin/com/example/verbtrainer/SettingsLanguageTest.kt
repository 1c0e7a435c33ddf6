package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The language chosen in the settings sheet switches the tab captions and the texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsLanguageTest {
    @Test
    fun russianSwitchesTabCaptionsAndTexts() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        assertTrue(SettingsDriver.texts().contains("Dictionary"))
        SettingsDriver.click(host, "Русский")
        host.settleUntil(10_000) { SettingsDriver.texts().contains("Цветовая схема") }
        val texts = SettingsDriver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Словарь", "Тест", "Избранное", "Цветовая схема", "Язык")))
        assertTrue(texts.toString(), "Dictionary" !in texts && "Colour scheme" !in texts)
        // The view model builds its questions in the new language too.
        assertEquals(AppLanguage.RU, SettingsDriver.vm(host).uiLang)
    }
}
