package com.example.verbtrainer

/**
 * Persists the chosen theme and redraws widgets so they follow it.
 * Passes `activity.applicationContext` to [WidgetWordRepo.redrawAll].
 */
internal class ThemeSaveTask(
    private val settings: SettingsManager,
    private val theme: AppTheme,
    private val activity: MainActivity,
) {
    suspend fun execute() {
        // The theme is saved first; a failed widget redraw is swallowed and does not fail this
        // task.
        settings.setTheme(theme)
        try {
            WidgetWordRepo.redrawAll(activity.applicationContext)
        } catch (e: Throwable) {
            // Best-effort.
        }
    }
}
