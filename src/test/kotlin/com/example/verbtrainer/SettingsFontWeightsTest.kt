package com.example.verbtrainer

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The font weights set in their dialog are saved and come back to the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsFontWeightsTest {
    @Test
    fun boldWeightIsSavedAndApplied() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        SettingsDriver.click(host, "Font weights")
        host.settleUntil(5_000) { SettingsDriver.texts().contains("Every morning I eat rice.") }
        SettingsDriver.slideAfter(host, "Bold", 860f)
        SettingsDriver.click(host, "OK", last = true)
        val saved = runBlocking { SettingsManager(host.activity).fontWeightsFlow.first { it.bold == 860 } }
        assertEquals(860, saved.bold)
        // The sheet's row shows the weights MainActivity now builds its font from.
        host.settleUntil(5_000) { SettingsDriver.texts().any { it.endsWith("· 860") } }
        assertTrue(SettingsDriver.texts().toString(), SettingsDriver.texts().any { it.endsWith("· 860") })
    }
}
