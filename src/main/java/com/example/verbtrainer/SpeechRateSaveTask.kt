/*
 * Hands one speech-rate value, fixed when the task is built, to SettingsManager; execute suspends,
 * so it must run in a coroutine.
 */
package com.example.verbtrainer

/**
 * Persists speech-rate changes.
 */
internal class SpeechRateSaveTask(
    private val settings: SettingsManager,
    private val rate: Float,
) {
    suspend fun execute() {
        settings.setSpeechRate(rate)
    }
}
