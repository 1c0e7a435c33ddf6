package com.example.verbtrainer

/**
 * Stops text-to-speech, if it is speaking, when the reader screen leaves
 * composition.
 */
class StopSpeakingOnDispose : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // The speaking check means stop is called only during playback.
        if (JapaneseTts.speaking) JapaneseTts.stop()
    }
}
