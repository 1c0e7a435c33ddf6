/*
 * Fetches the current server version with a GET on the IO dispatcher and 15-second timeouts,
 * disconnecting in finally and mapping a thrown exception or non-200 status to null.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Returns the server's current version number, or null on error or a negative version. */
suspend fun fetchServerVersion(): Int? = withContext(Dispatchers.IO) {
    try {
        val conn = URL(ServerConfig.url("https://updates.example", "/api/version")).openConnection() as HttpURLConnection
        conn.requestMethod  = "GET"
        conn.connectTimeout = 15_000
        conn.readTimeout    = 15_000
        try {
            if (conn.responseCode == 200) {
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                // A missing version becomes -1 and is dropped by takeIf, so only 0 and above are
                // returned.
                JSONObject(json).optInt("version", -1).takeIf { it >= 0 }
            } else null
        } finally { conn.disconnect() }
    } catch (e: Exception) {
        null
    }
}
