/*
 * Runs BackdropStore.applyManifest on the IO dispatcher and returns its integer result.
 */
package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.withContext

suspend fun applyBackdropManifest(app: Application, json: String): Int = withContext(kotlinx.coroutines.Dispatchers.IO) {
    BackdropStore.applyManifest(app, json)
}
