/*
 * Cleanup object for a Compose DisposableEffect: when disposed, it detaches the observer from the
 * lifecycle, so it no longer receives events after leaving composition.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class ObserverDisposable(
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val observer: LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() { lifecycle.removeObserver(observer) }
}
