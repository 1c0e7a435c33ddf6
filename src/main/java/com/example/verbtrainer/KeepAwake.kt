package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// keep-awake: отметки последнего касания и последнего реального ввода.
object KeepAwake {
    var enabled: Boolean = false
    var lastTouchMs: Long by mutableStateOf(System.currentTimeMillis()) // наблюдаемое время последнего касания
    @Volatile var lastInputMs: Long = System.currentTimeMillis() // реальный ввод для отсчёта бездействия
    var screenWasOff: Boolean = false
    var textInputs: Int = 0

    //  countsAsInput — реальный ввод юзера → обновляет lastInputMs.
    //  Если enabled: lastTouchMs обновляется не чаще раза в 700 мс, timerExpired сбрасывается.
    fun ping(countsAsInput: Boolean = true) {
        // Recorded before the enabled check, so idle time is tracked even while keep-awake is off.
        if (countsAsInput) lastInputMs = System.currentTimeMillis()
        if (!enabled) return
        val now = System.currentTimeMillis()
        // Throttled: the observable state changes at most once per 700 ms, limiting
        // recompositions; lastInputMs still updates on every call.
        if (now - lastTouchMs > 700) lastTouchMs = now
        timerExpired = false
    }

    // Всегда сбрасывает lastInputMs; lastTouchMs и timerExpired — только если enabled.
    fun resetTimer() {
        lastInputMs = System.currentTimeMillis()
        if (!enabled) return
        lastTouchMs = System.currentTimeMillis()
        timerExpired = false
    }

    var timerExpired: Boolean = false

}
