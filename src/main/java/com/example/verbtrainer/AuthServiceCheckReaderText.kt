/*
 * Sends a reader text to the server for checking, running on the IO dispatcher, and returns a
 * ReaderCheckResult. The request is a JSON POST of token, text, lang and level. A 200 reply is
 * parsed into issues plus level, summary and corrected text. Any other status becomes an Err whose
 * kind comes from the status code and whose detail comes from the error body. Timeouts map to
 * "timeout", other exceptions to "network", and the connection is disconnected on every path.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkReaderText(
    token: String, text: String, lang: String, level: String,
): AuthService.ReaderCheckResult = withContext(Dispatchers.IO) {
    var c: HttpURLConnection? = null
    try {
        c = (URL(ServerConfig.url("https://api.reader-backend.example", "/api/reader/check")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            // Reading the reply may block for up to 90 s before the SocketTimeoutException branch
            // turns it into Err("timeout").
            readTimeout = 90_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        val payload = org.json.JSONObject()
            .put("token", token).put("text", text).put("lang", lang).put("level", level)
        c.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        val code = c.responseCode
        if (code == HttpURLConnection.HTTP_OK) {
            val body = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val j = org.json.JSONObject(body)
            val arr = j.optJSONArray("issues") ?: org.json.JSONArray()
            // Entries that are not JSON objects are dropped by mapNotNull, and missing fields
            // default to empty strings, with kind defaulting to "grammar".
            val issues = (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { o ->
                    AuthService.ReaderIssue(
                        fragment = o.optString("fragment", ""),
                        kind = o.optString("kind", "grammar"),
                        comment = o.optString("comment", ""),
                        suggestion = o.optString("suggestion", ""),
                        review = o.optString("review", ""),
                        word = o.optString("word", ""),
                        reading = o.optString("reading", ""),
                    )
                }
            }
            // ok=true только если сервер вернул ok и в ответе нет ни одной правки;
            // без поля ok результат всегда ok=false.
            val aiOk = j.optBoolean("ok", false)
            AuthService.ReaderCheckResult.Ok(
                ok = aiOk && issues.isEmpty(),
                level = j.optString("level", ""),
                summary = j.optString("summary", ""),
                corrected = j.optString("corrected", ""),
                issues = issues,
            )
        } else {
            // errorStream can be null, which gives an empty body, and a body that is not JSON
            // makes runCatching yield an empty detail; for example, status 403 gives
            // Err("unavailable", "").
            val body = c.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val detail = runCatching { org.json.JSONObject(body).optString("detail", "") }.getOrDefault("")
            val kind = when (code) { 401 -> "session"; 429 -> "quota"; 400 -> "bad_request"; else -> "unavailable" }
            AuthService.ReaderCheckResult.Err(kind, detail)
        }
    } catch (_: java.net.SocketTimeoutException) {
        AuthService.ReaderCheckResult.Err("timeout", "")
    } catch (_: Exception) {
        AuthService.ReaderCheckResult.Err("network", "")
    } finally {
        c?.disconnect()
    }
}
