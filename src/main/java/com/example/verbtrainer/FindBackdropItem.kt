/*
 * Looks up one backdrop entry in the manifest by its id.
 */
package com.example.verbtrainer

import android.app.Application

private class FindBackdropItem(
    private val app: Application,
    private val id: String,
) {
    /**
     * Returns the first entry whose id matches, or null when none does.
     */
    suspend operator fun invoke(): BackdropItem? =
        BackdropStore.readManifest(app).firstOrNull { it.id == id }
}
