/*
 * Clears the view's keep-screen-on flag when the owning effect is disposed.
 */
package com.example.verbtrainer

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class TranslatorScreenKeepScreenOnDispose(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
