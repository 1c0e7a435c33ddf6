/*
 * Asks the server to generate a reader text for a level, lesson ids and language, with an optional
 * topic and target words, and returns a ReaderGenResult. It follows the same POST, parse and
 * error-mapping path as checkReaderText. On a 200 reply, text and translation are read from the
 * JSON body. Other statuses, timeouts and exceptions become Err values, and the connection is
 * always disconnected in finally.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun generateReaderText(
    token: String, level: String, lessonIds: List<String>, lang: String,
    topic: String = "", targetWords: List<String> = emptyList(),
): AuthService.ReaderGenResult = withContext(Dispatchers.IO) {
    var c: HttpURLConnection? = null
    try {
        c = (URL(ServerConfig.url("https://api.reader-backend.example", "/api/reader/generate")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 90_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        // A blank topic or an empty word list leaves that key out entirely; the topic is trimmed,
        // and if five words are given only the first three are sent.
        val payload = org.json.JSONObject()
            .put("token", token).put("level", level)
            .put("lesson_ids", org.json.JSONArray(lessonIds)).put("lang", lang)
            // необязательная тема + до 3 целевых слов
            .apply { if (topic.isNotBlank()) put("topic", topic.trim()) }
            .apply { if (targetWords.isNotEmpty()) put("target_words", org.json.JSONArray(targetWords.take(3))) }
        c.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        val code = c.responseCode
        if (code == HttpURLConnection.HTTP_OK) {
            val body = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val j = org.json.JSONObject(body)
            // Missing text or translation fields become empty strings rather than an error.
            AuthService.ReaderGenResult.Ok(
                text = j.optString("text", ""),
                translation = j.optString("translation", ""),
            )
        } else {
            val body = c.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val detail = runCatching { org.json.JSONObject(body).optString("detail", "") }.getOrDefault("")
            // 401 maps to session, 429 to quota and 400 to bad_request; any other non-200 status
            // maps to unavailable.
            val kind = when (code) { 401 -> "session"; 429 -> "quota"; 400 -> "bad_request"; else -> "unavailable" }
            AuthService.ReaderGenResult.Err(kind, detail)
        }
    } catch (_: java.net.SocketTimeoutException) {
        AuthService.ReaderGenResult.Err("timeout", "")
    } catch (_: Exception) {
        AuthService.ReaderGenResult.Err("network", "")
    } finally {
        c?.disconnect()
    }
}
