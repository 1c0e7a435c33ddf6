/*
 * Returns the entry count of BackdropStore.readManifest, read on the IO dispatcher.
 */
package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.withContext

suspend fun countBackdropManifest(app: Application): Int = withContext(kotlinx.coroutines.Dispatchers.IO) {
    BackdropStore.readManifest(app).size
}
