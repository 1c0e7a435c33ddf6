/*
 * Fetches an image over HTTP and decodes it into a Compose ImageBitmap, returning null on any
 * exception or undecodable body.
 */
package com.example.verbtrainer

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.HttpURLConnection
import java.net.URL

/**
 * Synchronous (blocking) remote avatar fetcher — MUST be called on a background thread.
 */
suspend fun loadRemoteAvatar(url: String): ImageBitmap? =
    kotlin.runCatching {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Both timeouts are in milliseconds, so each is 8 seconds.
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android) JCore")
        // The stream is closed by use even if decoding throws.
        connection.inputStream.use { BitmapFactory.decodeStream(it) }
    }.getOrNull()?.asImageBitmap()
