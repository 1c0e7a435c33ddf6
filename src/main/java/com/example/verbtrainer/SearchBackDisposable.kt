package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

private class SearchBackDisposable(
    private val activity: MainActivity?,
    private val handler: () -> Unit,
) : DisposableEffectResult {
    /**
     * Clears the handler only if it is still this one, so a newer registration survives.
     */
    override fun dispose() { if (activity?.searchBackBeforeIme === handler) activity?.searchBackBeforeIme = null }
}
