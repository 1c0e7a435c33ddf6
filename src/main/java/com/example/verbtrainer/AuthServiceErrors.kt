package com.example.verbtrainer

import org.json.JSONArray
import org.json.JSONObject

/** Ошибочный ответ сервера: HTTP-код, текст ошибки и этап (login, favorites, sync). */
class HttpError(val code: Int, message: String, val stage: String) :
    Exception("$stage: HTTP $code: $message")

/** Конфликт версий при записи бэкапа (HTTP 409): версии на сервере и текст ошибки из ответа. */
data class SyncConflictInfo(
    val serverVersion: Int,
    val serverQuizv: Int,
    val stage: String,
    val error: String,
)

/** Бэкап на сервере новее того, от которого сделан снимок (HTTP 409). */
class SyncConflict(val info: SyncConflictInfo) :
    Exception("${info.stage}: conflict, server version ${info.serverVersion}: ${info.error}")

/** Сведения о конфликте из тела ответа [body]; поле error, если тело – JSON с ним. */
internal fun conflictFrom(body: String, serverVersion: Int, serverQuizv: Int, stage: String) =
    SyncConflictInfo(
        serverVersion = serverVersion,
        serverQuizv = serverQuizv,
        stage = stage,
        error = runCatching { JSONObject(body).optString("error", "conflict") }.getOrDefault("conflict"),
    )

/** Целевые слова для запроса ридера; null, если слов нет (поле тогда не передаётся). */
internal fun dumpTargetWords(words: List<String>): JSONArray? =
    if (words.isEmpty()) null else JSONArray(words)

/** Код ошибки ридера как читаемый текст: "daily_limit" → "Daily limit". */
internal fun humanizeReaderError(code: String): String =
    code.replace('_', ' ').trim().replaceFirstChar { it.uppercase() }
