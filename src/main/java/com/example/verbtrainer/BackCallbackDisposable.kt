package com.example.verbtrainer

import android.os.Build
import android.window.OnBackInvokedCallback
import androidx.compose.runtime.DisposableEffectResult

/** Disposable, чтобы снять системный BackInvokedCallback. */
private class BackCallbackDisposable(
    private val callback: OnBackInvokedCallback?,
    private val activity: MainActivity?
) : DisposableEffectResult {
    override fun dispose() {
        // API 33 is required for the dispatcher; a null callback means nothing was registered, so
        // nothing is removed.
        if (Build.VERSION.SDK_INT >= 33 && callback != null) {
            activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(callback)
        }
    }
}
