/*
 * Returns WidgetBackdrop.cachedCount for the app, computed on the IO dispatcher.
 */
package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.withContext

suspend fun countWidgetBackdrops(app: Application): Int = withContext(kotlinx.coroutines.Dispatchers.IO) {
    WidgetBackdrop.cachedCount(app)
}
