package com.example.verbtrainer

/**
 * Speichert den Duck-Schalter für die Sprachausgabe im [SettingsManager]; wird aus
 * MainActivity.onCreate heraus in einer Coroutine aufgerufen.
 */
internal suspend inline fun applyTtsDuck(app: SettingsManager, isOn: Boolean) {
    // The flag is passed through unchanged, and nothing is returned to the caller.
    app.setTtsDuck(isOn)
}
