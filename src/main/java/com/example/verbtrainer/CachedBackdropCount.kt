/*
 * Returns the number of cached backdrops by asking BackdropStore with the application.
 */
package com.example.verbtrainer

import android.app.Application

private class CachedBackdropCount(
    private val app: Application,
) {
    suspend operator fun invoke(): Int = BackdropStore.cachedCount(app)
}
