/*
 * Posts a token, text and language code as JSON to the reader translation endpoint on
 * Dispatchers.IO. The outcome is mapped to a ReaderGenResult: Ok carries the returned text and
 * translation, and Err carries a category plus an optional detail.
 */
package com.example.verbtrainer

import com.example.verbtrainer.AuthService.ReaderGenResult

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun translateReaderText(
    token: String,
    text: String,
    lang: String
): ReaderGenResult = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        connection = (URL(ServerConfig.url("https://api.verbtrainer.example", "/api/reader/translate")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 90_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        val body = JSONObject()
            .put("token", token)
            .put("text", text)
            .put("lang", lang)
            .toString()
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            val err = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // An empty or non-JSON error body makes JSONObject throw, so detail falls back to
            // empty instead of the call becoming a network error.
            val detail = try { JSONObject(err).optString("detail", "") } catch (e: Exception) { "" }
            // A 401 gives "session" and a 429 gives "quota". Any other non-200 status, such as
            // 500, gives "unavailable".
            val cat = when (code) {
                HttpURLConnection.HTTP_BAD_REQUEST -> "bad_request"
                HttpURLConnection.HTTP_UNAUTHORIZED -> "session"
                429 -> "quota"
                else -> "unavailable"
            }
            return@withContext ReaderGenResult.Err(cat, detail)
        }
        val raw = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val obj = JSONObject(raw)
        // Missing fields become empty strings. A malformed body throws and is reported as
        // "network".
        ReaderGenResult.Ok(obj.optString("text", ""), obj.optString("translation", ""))
    } catch (e: SocketTimeoutException) {
        // This clause must come before the general Exception clause, or timeouts would be reported
        // as "network".
        ReaderGenResult.Err("timeout", "")
    } catch (e: Exception) {
        ReaderGenResult.Err("network", "")
    } finally {
        // Runs on every path, including the early Err return.
        connection?.disconnect()
    }
}
