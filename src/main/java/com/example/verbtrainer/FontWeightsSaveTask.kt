package com.example.verbtrainer

/**
 * Persists the chosen font weights.
 */
internal class FontWeightsSaveTask(
    private val settings: SettingsManager,
    private val weights: FontWeights,
) {
    /**
     * Exceptions from setFontWeights are not caught here and reach the caller.
     */
    suspend fun execute() {
        settings.setFontWeights(weights)
    }
}
