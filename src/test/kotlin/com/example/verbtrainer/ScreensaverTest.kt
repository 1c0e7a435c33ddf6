package com.example.verbtrainer

import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The screensaver covers the screen after a minute without input; a tap closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScreensaverTest {
    private fun shown() = SettingsDriver.nodes().any { n ->
        n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)?.contains("screensaver") == true
    }

    @Test
    fun startsAfterTheIdleTimeAndATapClosesIt() {
        val host = AppHost()
        host.settleUntil { SettingsDriver.vm(host).dictRefreshTick > 0 }
        assertTrue(SettingsDriver.vm(host).screensaverOn)
        KeepAwake.resetTimer()
        host.settle(3_000)
        assertFalse(shown())
        // A minute without input (the watcher polls on real seconds, so the last input is set back).
        KeepAwake.lastInputMs -= 61_000
        host.settleUntil(10_000) { shown() }
        assertTrue(shown())
        host.tap(500f, 1200f)
        host.settle(1_500)
        assertFalse(shown())
    }
}
