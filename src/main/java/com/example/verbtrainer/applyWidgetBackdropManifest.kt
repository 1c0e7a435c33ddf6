/*
 * Runs WidgetBackdrop.applyManifest on the IO dispatcher and passes back the integer it returns.
 */
package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.withContext

suspend fun applyWidgetBackdropManifest(app: Application, json: String): Int = withContext(kotlinx.coroutines.Dispatchers.IO) {
    WidgetBackdrop.applyManifest(app, json)
}
