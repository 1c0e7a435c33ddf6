/*
 * Hands one voice-name list, fixed when the task is built, to SettingsManager; execute suspends,
 * so it must run in a coroutine.
 */
package com.example.verbtrainer

/**
 * Persists preferred-TTS-voice changes.
 */
internal class TtsVoicesSaveTask(
    private val settings: SettingsManager,
    private val voices: List<String>,
) {
    suspend fun execute() {
        settings.setTtsVoices(voices)
    }
}
