/*
 * Disposable-effect result whose dispose is empty, so nothing runs on disposal.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

class FbFullScreenDisposable : DisposableEffectResult { override fun dispose() {} }
