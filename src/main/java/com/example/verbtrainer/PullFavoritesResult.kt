/*
 * Fetches the user's synced state with a GET that puts the URL-encoded token in the path, and
 * builds an AuthService.PullResult from the JSON reply. A non-200 status, a missing or negative
 * version, or any exception yields null.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

/**
 * Загружает сохранённые на сервере данные; при любой ошибке возвращает null.
 */
private suspend fun pullFavoritesResult(token: String): AuthService.PullResult? {
    // This is declared outside try so finally can reach it, including after the early returns; it
    // stays null if the URL cannot be built, and the safe call then skips disconnect.
    var c: HttpURLConnection? = null
    return try {
        val u = URL(ServerConfig.url("https://api.trainer-backend.example", "/api/sync/pull/" + URLEncoder.encode(token, "UTF-8")))
        c = (u.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 15_000
        }
        val code = c.responseCode
        if (code != 200) return null
        val raw = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val o = JSONObject(raw)
        val version = o.optInt("version", -1)
        // Version defaults to -1 when absent, so a reply without a usable version is rejected.
        if (version < 0) return null
        // Only the favorites array is rewrapped for FavoritesBackup.fromJson, and a missing array
        // becomes empty.
        val favArr = o.optJSONArray("favorites") ?: JSONArray()
        val favJson = JSONObject().put("favorites", favArr).toString()
        AuthService.PullResult(
            version = version,
            favorites = FavoritesBackup.fromJson(favJson),
            grammarStudied = AuthService.parseGrammarStudied(o),
            wordStats = AuthService.parseWordStats(o),
            hiddenWords = AuthService.parseHiddenWords(o),
            grammarStats = AuthService.parseGrammarStats(o),
            quizCounters = AuthService.parseQuizCounters(o),
        )
    } catch (_: Exception) { null }
    finally { c?.disconnect() }
}
