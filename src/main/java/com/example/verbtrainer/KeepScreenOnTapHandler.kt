/*
 * Splits taps in the keep-screen-on zone by gesture. A double tap flips the seconds-display flag
 * and bumps the tick counter. A single tap toggles the view model setting and reports the
 * resulting state in a short toast.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap/Doppeltap-Handler für die Keep-Screen-On-Tippzone.
 * Doppeltap blendet die Sekundenanzeige des Timers ein oder aus,
 * Tap schaltet Keep-Screen-On um und zeigt den passenden Toast.
 */
private class KeepScreenOnTapHandler(
    private val showTimerSec: androidx.compose.runtime.MutableState<Boolean>,
    private val timerTick: androidx.compose.runtime.MutableState<Int>,
    private val vm: QuizViewModel,
    private val keepCtx: android.content.Context,
    private val keepOnMsg: String,
    private val keepOffMsg: String,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is supplied, a single tap is reported only after the double-tap
        // timeout passes, so the toast appears slightly delayed.
        detectTapGestures(onDoubleTap = { toggleTimer(it) }, onTap = { announceKeepScreenOn(it) })
    }

    private fun toggleTimer(it: Offset) {
        showTimerSec.value = !showTimerSec.value
        // Changing the counter gives timerTick observers a fresh value on every toggle, not just
        // the flag flip.
        timerTick.value += 1
    }

    private fun announceKeepScreenOn(it: Offset) {
        vm.toggleKeepScreenOn()
        // The message is picked after the toggle: a keepScreenOnMin of zero or less counts as off,
        // e.g. 0 gives keepOffMsg and 5 gives keepOnMsg.
        android.widget.Toast.makeText(
            keepCtx,
            if (vm.keepScreenOnMin <= 0) keepOffMsg else keepOnMsg,
            android.widget.Toast.LENGTH_SHORT,
        ).show()
    }
}
