package com.example.verbtrainer

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The handwriting sheet of the dictionary's search field, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HandwritingSearchTest {

    private val host = AppHost()
    private val ui = ReaderUi(host)
    private val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]

    /** One pen stroke on the window from (x0, y0) to (x1, y1), as a finger draws it. */
    private fun stroke(x0: Float, y0: Float, x1: Float, y1: Float) {
        val view = host.activity.window.decorView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, t: Long, x: Float, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, down, x0, y0)
        for (i in 1..20) send(MotionEvent.ACTION_MOVE, down + i * 16L, x0 + (x1 - x0) * i / 20f, y0 + (y1 - y0) * i / 20f)
        send(MotionEvent.ACTION_UP, down + 21 * 16L, x1, y1)
    }

    @Test
    fun strokesGiveCandidatesAndAPickedOneLandsInTheSearch() {
        host.settleUntil { vm.dictRefreshTick > 0 }
        ui.click("handwriting input")
        // The open sheet with no ink offers no candidate and leaves the search as it was.
        assertTrue(ui.waitFor("Write below"))
        host.settle(1_500)
        assertTrue(ui.texts().any { it.startsWith("Write below") })
        assertEquals("", vm.searchQuery)

        // 十 on the pad (its top right corner holds the "delete one character" button).
        val back = ui.nodes().first {
            "delete one character" in (it.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) &&
                it.boundsInWindow.width > 0f
        }.boundsInWindow
        val inset = 4 * host.activity.resources.displayMetrics.density
        val padTop = back.top - inset
        val padH = (back.right + inset - 12 * host.activity.resources.displayMetrics.density) / 2f
        val cx = back.right * 0.3f
        val cy = padTop + padH / 2f
        val s = padH * 0.3f
        stroke(cx - s, cy, cx + s, cy)
        stroke(cx, cy - s, cx, cy + s)
        host.settleUntil(20_000) { vm.searchQuery.isNotEmpty() }
        assertEquals("十", vm.searchQuery)

        // The other candidates stand in the strip above the pad; the one picked replaces it.
        val candidates = ui.nodes().filter {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInWindow.bottom <= back.top &&
                it.children.flatMap { c -> c.config.getOrNull(SemanticsProperties.Text) ?: emptyList() }.size == 1
        }
        val shown = candidates.map { it.children.first().config[SemanticsProperties.Text].first().text }
        assertTrue(shown.toString(), shown.size > 1 && "十" in shown && "人" in shown)
        candidates[shown.indexOf("人")].config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(1_000)
        assertEquals("人", vm.searchQuery)
    }
}
