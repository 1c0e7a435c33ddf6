package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.math.hypot

/**
 * State machine for free-hand writing.
 */
class WritingState(
    val char: String,
    val data: KanjiStrokeData,
) {
    /** Dense correspondence map for the character; set by the caller, null when unavailable. */
    var map: WriteMap? = null
    /** Smoothing passes applied to the committed hand stroke (see [smoothPath]). */
    var smoothing = 2

    var idx by mutableStateOf(0)
        private set
    val done = mutableStateListOf<Int>()
    /** stroke index → smoothed hand polyline of the accepted stroke. */
    val handStrokes = mutableStateMapOf<Int, List<Offset>>()
    /** stroke index → per-point touch times (epoch ms), committed alongside [handStrokes]. Not smoothed. */
    val handTimes = mutableStateMapOf<Int, List<Long>>()

    private val pathPts = mutableListOf<Offset>()
    private val pathTs = mutableListOf<Long>()
    val path: List<Offset> get() = pathPts
    val pathTimes: List<Long> get() = pathTs
    /**
     * Bumped on every change to the point buffers, because those are plain lists that Compose
     * cannot observe. Readers should key redraws on this value.
     */
    var pathRevision by mutableStateOf(0)
        private set
    var drawing by mutableStateOf(false)
        private set
    var verdict: WriteVerdict by mutableStateOf(WriteVerdict.NONE)
        private set
    var last: WriteScore? by mutableStateOf(null); private set
    /** Index of the stroke the last attempt matched instead of the expected one; -1 = none. */
    var mistakenFor: Int by mutableStateOf(-1)
        private set
    var finished: Boolean by mutableStateOf(false)
        private set
    /** Auto-reveal the next reference stroke on a botched stroke. */
    var revealHint by mutableStateOf(false)
        private set

    val total get() = data.strokes.size

    /** The i-th reference stroke as Offsets, built from the stored pairs. */
    fun stroke(i: Int): List<Offset> =
        (data.strokes[i]).map { Offset(it.first, it.second) }

    /** Reference width of the i-th stroke. */
    fun widthOf(i: Int): Float = data.widthOf(i)

    fun begin(p: Offset) {
        // Once every stroke is done, new touches are ignored until undo or reset.
        if (idx >= total) return
        drawing = true; verdict = WriteVerdict.NONE; last = null; mistakenFor = -1
        pathPts.clear(); pathTs.clear(); pathPts.add(p); pathTs.add(System.currentTimeMillis())
        pathRevision++
    }

    fun extend(p: Offset) {
        if (!drawing) return
        // Points closer than 0.7 to the previous one are dropped, so a finger held still does not
        // pile up duplicates. Each point keeps its own timestamp.
        val last = pathPts.lastOrNull() ?: return; if (hypot(p.x - last.x, p.y - last.y) > 0.7f) { pathPts.add(p); pathTs.add(System.currentTimeMillis()); pathRevision++ }
    }

    fun finishStroke(tolDev: Float, tolEnd: Float) {
        if (!drawing) return
        drawing = false
        // Taps and tiny scribbles (under 2 points or under 4 units long) are discarded silently.
        // The verdict stays NONE and last stays null.
        if (path.size < 2 || polyLen(path) < 4f) { clearPath(); return }
        val expected = stroke(idx)
        val s = scoreAgainst(path, expected)
        last = s
        // Coverage shares the deviation tolerance, so a stroke that is on the line but stops short
        // still fails.
        val okStroke = s.dirOk && s.dev <= tolDev && s.cover <= tolDev &&
                s.dStart <= tolEnd && s.dEnd <= tolEnd
        // Find the closest stroke drawn in the right direction, to detect strokes written out of order.
        var bi = -1; var bs = Float.MAX_VALUE
        // Already completed strokes are scanned too. Only direction-correct candidates count, and
        // on a tie the lower index wins.
        for (i in 0 until total) {
            val sc = scoreAgainst(path, stroke(i))
            val md = maxOf(sc.dev, sc.cover)
            if (sc.dirOk && md < bs) { bs = md; bi = i }
        }
        if (okStroke) {
            handStrokes[idx] = smoothPath(path, smoothing)
            handTimes[idx] = pathTimes.toList() // NOT smoothed — raw inking rhythm (see declaration)
            done.add(idx); idx++; revealHint = false; clearPath()
            verdict = WriteVerdict.OK
            if (idx >= total) finished = true
        } else {
            // Wrong order is checked before direction and only when another stroke fits within
            // tolerance. An unmatched stroke therefore falls through to the finer verdicts.
            if (bi >= 0 && bi != idx && bs <= tolDev) {
                mistakenFor = bi; verdict = WriteVerdict.WRONG_ORDER; revealHint = true
            } else if (!s.dirOk) {
                verdict = WriteVerdict.WRONG_DIR; revealHint = true
            } else if (s.cover > tolDev && s.dev <= tolDev) {
                verdict = WriteVerdict.TOO_SHORT; revealHint = true
            } else if (s.dStart > tolEnd || s.dEnd > tolEnd) {
                verdict = WriteVerdict.ENDS_OFF; revealHint = true
            } else {
                verdict = WriteVerdict.OFF_LINE; revealHint = true
            }
        }
    }

    private fun clearPath() { pathPts.clear(); pathTs.clear(); pathRevision++ }

    fun reveal() { revealHint = true }

    /** Undo the last stroke and remove it from the trail. */
    fun undo() {
        // A skipped stroke has no trail, so removing it from the maps does nothing. It is still
        // popped from done.
        if (done.isNotEmpty()) { handStrokes.remove(done.last()); handTimes.remove(done.last()); done.removeAt(done.lastIndex); idx = maxOf(0, idx - 1) }
        clearPath(); last = null; verdict = WriteVerdict.NONE; revealHint = false; finished = false
    }

    /** Mark the current stroke as known by skipping it (no trail for it). */
    fun skip() { if (idx < total) { done.add(idx); idx++ }; clearPath(); last = null; verdict = WriteVerdict.NONE; revealHint = false
        // If every stroke is already done, this only clears the current attempt.
        if (idx >= total) finished = true }

    fun reset() { idx = 0; done.clear(); handStrokes.clear(); handTimes.clear(); clearPath(); last = null; verdict = WriteVerdict.NONE; mistakenFor = -1; revealHint = false; finished = false }
}
