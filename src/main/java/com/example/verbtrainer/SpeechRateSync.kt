package com.example.verbtrainer

import androidx.compose.runtime.State

/**
 * Pushes the current speech-rate value into [JapaneseTts].
 */
internal class SpeechRateSync(
    private val speechRate: State<Float>,
) {
    /**
     * Reads the state only when called; later changes need another call to take effect.
     */
    fun execute() {
        JapaneseTts.setRate(speechRate.value)
    }
}
