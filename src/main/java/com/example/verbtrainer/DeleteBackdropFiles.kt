/*
 * Deletes both the light and the dark file stored for one backdrop id.
 */
package com.example.verbtrainer

import android.app.Application

private class DeleteBackdropFiles(
    private val app: Application,
    private val id: String,
) {
    suspend operator fun invoke(): Boolean {
        BackdropStore.file(app, id, dark = false).delete()
        // The returned value comes from the dark-variant delete alone; the light-variant result is
        // not returned.
        return BackdropStore.file(app, id, dark = true).delete()
    }
}
