/*
 * On disposal, updates the shared session state, decrements the users count, then calls
 * cancelActive and releaseLater.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

class TranslatorScreenSessionDispose : DisposableEffectResult {
    override fun dispose() {
        // If closing was true, collapsed becomes false; otherwise it becomes true, and closing is
        // reset either way.
        TrSession.collapsed.value = !TrSession.closing
        TrSession.closing = false
        LocalTranslator.users--
        LocalTranslator.cancelActive()
        LocalTranslator.releaseLater()
    }
}
