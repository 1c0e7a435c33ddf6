/*
 * Queries the latest-release endpoint on the IO dispatcher and maps the JSON body to an
 * UpdateService.AppVersion; network, HTTP and parse failures all become null.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Fetches the latest app release info. Returns null on any error, a non-200 response or a missing version code. */
suspend fun fetchAppVersion(): UpdateService.AppVersion? = withContext(Dispatchers.IO) {
    try {
        val conn = URL(ServerConfig.url("https://updates.example", "/api/app/latest")).openConnection() as HttpURLConnection
        conn.requestMethod  = "GET"
        // Both timeouts are in milliseconds, so connecting and each read wait at most 15 seconds.
        conn.connectTimeout = 15_000
        conn.readTimeout    = 15_000
        try {
            if (conn.responseCode == 200) {
                val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                // A missing or non-numeric versionCode falls back to 0, which fails the vc > 0
                // check and yields null even if the other fields are present.
                val vc   = json.optInt("versionCode", 0)
                if (vc > 0) UpdateService.AppVersion(
                    versionCode = vc,
                    versionName = json.optString("versionName", ""),
                    date        = json.optString("date", ""),
                    notes       = json.optString("notes", ""),
                    size        = json.optLong("size", 0L),
                    sha256      = json.optString("sha256", "")
                ) else null
            } else null
        } finally { conn.disconnect() }
    } catch (e: Exception) {
        null
    }
}
