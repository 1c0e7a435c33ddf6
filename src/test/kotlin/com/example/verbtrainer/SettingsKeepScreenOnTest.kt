package com.example.verbtrainer

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Keep screen on holds the screen on for its minutes after the last touch, then lets it go. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsKeepScreenOnTest {
    private fun anyKeepsScreenOn(v: View): Boolean =
        v.keepScreenOn || (v is ViewGroup && (0 until v.childCount).any { anyKeepsScreenOn(v.getChildAt(it)) })

    @Test
    fun screenStaysOnForItsMinutes() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        val root = host.activity.window.decorView
        assertFalse(anyKeepsScreenOn(root))
        SettingsDriver.typeAfter(host, "Keep the screen on, minutes", "1")
        assertEquals(1, SettingsDriver.vm(host).keepScreenOnMin)
        assertTrue(anyKeepsScreenOn(root))
        // The count runs on real time (a delay in the screen's effect): still on after half a
        // minute, off after the minute.
        host.settle(30_000)
        assertTrue(anyKeepsScreenOn(root))
        host.settleUntil(180_000) { !anyKeepsScreenOn(root) }
        assertFalse(anyKeepsScreenOn(root))
    }
}
