package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.math.hypot

/**
 * Shared, hoistable model for a strip of handwriting ink: finished [strokes]
 * plus the stroke currently being drawn.
 */
class InkPadState {
    /** Finished strokes, in draw order. */
    val strokes = mutableStateListOf<InkStroke>()

    // In-progress stroke buffers — plain lists, not observed state; changes
    // are signalled through [liveRevision].
    private var pts = mutableListOf<Offset>()
    private var ts = mutableListOf<Long>()

    var drawing by mutableStateOf(false)
        private set

    /** Bumped whenever the finished strokes change (stroke end, undo, clear). */
    var revision by mutableStateOf(0)
        private set

    /** Bumped on every change of the live stroke (begin, each added point, end). */
    var liveRevision by mutableStateOf(0)
        private set

    fun begin(p: Offset) {
        drawing = true
        pts = mutableListOf(p)
        // ts runs parallel to pts: each kept point has its timestamp at the same index.
        ts = mutableListOf(System.currentTimeMillis())
        liveRevision++
    }

    fun extend(p: Offset) {
        // extend and end outside a begin are ignored.
        if (!drawing) return
        val last = pts.lastOrNull()
        // Only keep points more than 2px away from the previous one.
        if (last != null && hypot((p.x - last.x).toDouble(), (p.y - last.y).toDouble()).toFloat() > 2f) {
            pts.add(p)
            ts.add(System.currentTimeMillis())
            liveRevision++
        }
    }

    fun end() {
        if (!drawing) return
        drawing = false
        // Strokes with fewer than two kept points, such as a tap, are dropped without bumping
        // revision.
        if (pts.size >= 2) {
            strokes.add(InkStroke(pts.toList(), ts.toList()))
            revision++
        }
        // Fresh lists rather than clear(), so a list already returned by livePoints() keeps its
        // points.
        pts = mutableListOf()
        ts = mutableListOf()
        liveRevision++
    }

    /** Drops the live stroke without keeping it (a tap on a pad that takes taps as gestures). */
    fun cancelLive() {
        if (!drawing) return
        drawing = false
        pts = mutableListOf()
        ts = mutableListOf()
        liveRevision++
    }

    /** Live (in-progress) stroke points, or empty when not drawing. */
    fun livePoints(): List<Offset> = pts

    fun liveTimes(): List<Long> = ts

    /** Drop the most recent finished stroke (no-op when empty). */
    fun undo() {
        if (strokes.isNotEmpty()) {
            strokes.removeAt(strokes.lastIndex)
            revision++
        }
    }

    /** Discard all ink. */
    fun clear() {
        strokes.clear()
        // Bumped even when already empty.
        revision++
    }
}
