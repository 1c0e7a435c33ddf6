package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

/** Disposal result that does nothing. */
class DialogSystemBarIconsDispose : DisposableEffectResult {
    /**
     * Nothing is undone on disposal, so the current state stays as it is.
     */
    override fun dispose() {}
}
