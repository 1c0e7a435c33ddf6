package com.example.verbtrainer

import android.util.Log

/**
 * Removes retired cached audio through [SettingsManager.cleanupRetiredAudio].
 */
internal class RetiredAudioCleanupTask(
    private val settings: SettingsManager,
) {
    /**
     * Any Throwable from the cleanup stops here, so the caller never sees a failure from this
     * task.
     */
    suspend fun execute() {
        try {
            settings.cleanupRetiredAudio()
        } catch (t: Throwable) {
            // Best-effort: the failure is logged and the cleanup is retried
            // on the next launch.
            Log.w("JCore", "Retired audio cleanup failed; will retry on next launch", t)
        }
    }
}
