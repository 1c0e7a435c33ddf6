/*
 * Asks BackdropStore which backdrop id to fetch next, or null.
 */
package com.example.verbtrainer

import android.app.Application

private class NextBackdropId(
    private val app: Application,
) {
    suspend operator fun invoke(): String? = BackdropStore.nextToFetch(app)
}
