/*
 * Increments a counter once per second for as long as the seconds display stays enabled.
 */
package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope

private class TimerTickLoop(
    private val showTimerSec: androidx.compose.runtime.MutableState<Boolean>,
    private val timerTick: androidx.compose.runtime.MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is reread only after each delay, so turning it off ends the loop within about a
        // second.
        while (showTimerSec.value) {
            timerTick.value++
            kotlinx.coroutines.delay(1000)
        }
    }
}
