package com.example.verbtrainer

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.max

/** The reference catalogue's kanji writing pane from the app's start: a kanji drawn on the pad is checked. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class KanjiWritingPadTest {

    /** Draws [grid] points (the 109-unit stroke grid) as one finger stroke on the pad at [left], [top] of side [size]. */
    private fun AppHost.stroke(grid: List<Pair<Float, Float>>, left: Float, top: Float, size: Float) {
        val outline = glyphOutline(activity, "十", size * 0.78f)!!.second
        val k = max(outline.width(), outline.height()) / 93.74f
        val pts = grid.map { (x, y) -> left + size / 2f + (x - 54.5f) * k to top + size / 2f + (y - 54.5f) * k }
        val view = activity.window.decorView
        val t0 = SystemClock.uptimeMillis()
        var t = t0
        fun send(action: Int, x: Float, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            t += 16
        }
        send(MotionEvent.ACTION_DOWN, pts[0].first, pts[0].second)
        for (i in 1 until pts.size) for (s in 1..10) {
            val f = s / 10f
            send(MotionEvent.ACTION_MOVE, pts[i - 1].first + (pts[i].first - pts[i - 1].first) * f, pts[i - 1].second + (pts[i].second - pts[i - 1].second) * f)
        }
        send(MotionEvent.ACTION_UP, pts.last().first, pts.last().second)
        settle(500)
    }

    /** 十 from the writing pane; a stroke out of order and one backwards are judged wrong, the strokes in order right. */
    @Test
    fun drawnKanjiIsChecked() {
        val host = AppHost()
        host.settleUntil { host.vm().dictRefreshTick > 0 }
        host.openGrammarTab()
        host.tapText("Reference")
        host.type("Kanji writing")
        host.tapText("Kanji writing")
        host.tapText("十")
        assertTrue(host.seen().toString(), "Draw stroke 1" in host.seen())
        // The pad lies under the heading "十  0 / 2", across the pane's width inside its margins.
        val head = host.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text.startsWith("十  ") } == true }.boundsInWindow
        val size = host.activity.window.decorView.width - 2 * head.left
        // The pad maps touches to its grid once it has its size (laid out by the drawing above).
        host.settle(500)
        val across = listOf(12f to 52f, 54f to 50f, 97f to 51f)
        val down = listOf(54f to 12f, 55f to 55f, 55f to 100f)
        host.stroke(down, head.left, head.bottom, size)
        assertTrue(host.seen().toString(), "Wrong order: that is stroke 2" in host.seen())
        host.stroke(across.reversed(), head.left, head.bottom, size)
        assertTrue(host.seen().toString(), "Wrong direction" in host.seen())
        host.stroke(across, head.left, head.bottom, size)
        assertTrue(host.seen().toString(), "Right" in host.seen() && "十  1 / 2" in host.seen())
        host.stroke(down, head.left, head.bottom, size)
        assertTrue(host.seen().toString(), "Done: all strokes right" in host.seen())
    }
}
