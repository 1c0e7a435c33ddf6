/*
 * Builds a Russian progress string of cached backdrops out of manifest entries, such as "3 из 10".
 */
package com.example.verbtrainer

import android.app.Application

private class CachedBackdropSummary(
    private val app: Application,
) {
    suspend operator fun invoke(): String = buildString {
        append(BackdropStore.cachedCount(app))
        append(" из ")
        // The total is the size of the manifest read fresh on each call, not a stored count.
        append(BackdropStore.readManifest(app).size)
    }
}
