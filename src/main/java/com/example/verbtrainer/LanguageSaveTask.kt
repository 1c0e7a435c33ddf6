package com.example.verbtrainer

/**
 * Persists the chosen display language.
 */
internal class LanguageSaveTask(
    private val settings: SettingsManager,
    private val language: AppLanguage,
) {
    /**
     * Exceptions from setLanguage are not caught here and reach the caller.
     */
    suspend fun execute() {
        settings.setLanguage(language)
    }
}
