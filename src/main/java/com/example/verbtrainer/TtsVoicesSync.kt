package com.example.verbtrainer

import androidx.compose.runtime.State

/**
 * Pushes the current preferred-TTS-voice list into [JapaneseTts].
 */
internal class TtsVoicesSync(
    private val ttsVoices: State<List<String>>,
) {
    /**
     * Passes the list as it is at call time, including an empty one.
     */
    fun execute() {
        JapaneseTts.setVoiceNames(ttsVoices.value)
    }
}
