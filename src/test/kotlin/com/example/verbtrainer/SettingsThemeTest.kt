package com.example.verbtrainer

import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.compose.ui.graphics.toArgb
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The theme chosen in the sheet changes the palette and is the theme of the next start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsThemeTest {
    @Test
    fun darkThemeChangesThePaletteAndSurvivesARestart() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        SettingsDriver.click(host, "Light")
        val prefs = host.activity.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        host.settleUntil(5_000) { prefs.getString("ui_theme", null) == "light" }
        assertEquals(WA_LIGHT.screenBg.toArgb(), prefs.getInt("ui_screen_bg", 0))
        SettingsDriver.click(host, "Dark")
        host.settleUntil(5_000) { prefs.getString("ui_theme", null) == "dark" }
        // The screen background follows the dark style of the scheme.
        assertEquals(WA_DARK.screenBg.toArgb(), prefs.getInt("ui_screen_bg", 0))
        host.controller.pause().stop().destroy()

        // A new start: the window's first background and the theme are the dark ones.
        val again = AppHost()
        assertEquals(WA_DARK.screenBg.toArgb(), (again.activity.window.decorView.background as ColorDrawable).color)
        again.settle(1_000)
        assertEquals("dark", prefs.getString("ui_theme", null))
        assertEquals(WA_DARK.screenBg.toArgb(), prefs.getInt("ui_screen_bg", 0))
    }
}
