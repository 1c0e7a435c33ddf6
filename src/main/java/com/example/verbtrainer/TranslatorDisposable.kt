/*
 * Effect cleanup: it cancels any active LocalTranslator work first, then calls releaseLater.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

class TranslatorDisposable : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        LocalTranslator.cancelActive()
        LocalTranslator.releaseLater()
    }
}
