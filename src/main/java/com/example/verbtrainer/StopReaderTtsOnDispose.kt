package com.example.verbtrainer

/**
 * Stops reader text-to-speech when the screen leaves composition.
 */
class StopReaderTtsOnDispose : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Stops unconditionally, even when nothing is currently speaking.
        JapaneseTts.stop()
    }
}
