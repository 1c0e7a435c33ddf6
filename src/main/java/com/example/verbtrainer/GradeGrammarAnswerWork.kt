/*
 * Posts a learner's Japanese answer, with both prompts, the reference answer and the grammar
 * focus, as UTF-8 JSON and turns the reply into an AuthService.GradeResult. The connection is
 * stored in connRef before the body is written, so another caller can disconnect it mid-request,
 * and the resulting exception lands in the outer catches. Every outcome is returned as a value: Ok
 * for 200, Err with a reason code otherwise.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

/**
 * POST на проверку ответа по грамматике; ошибки сети и таймауты
 * превращаются в [AuthService.GradeResult.Err].
 */
internal suspend fun gradeGrammarAnswerWork(
    connRef: AtomicReference<HttpURLConnection?>,
    token: String,
    taskId: String,
    answerJp: String,
    lang: String,
    promptRu: String,
    promptEn: String,
    referenceJp: String,
    grammarFocus: String,
): AuthService.GradeResult {
    return try {
        val u = URL(ServerConfig.url("https://api.trainer-backend.example", "/api/grammar/grade"))
        val c = (u.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 45_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        // Соединение доступно снаружи, чтобы его можно было оборвать.
        connRef.set(c)
        try {
            val body = JSONObject()
                .put("token", token)
                .put("task_id", taskId)
                .put("answer_jp", answerJp)
                .put("lang", lang)
                .put("prompt_ru", promptRu)
                .put("prompt_en", promptEn)
                .put("reference_jp", referenceJp)
                .put("grammar_focus", grammarFocus)
            c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode waits for the server; a wait longer than readTimeout throws
            // SocketTimeoutException, which is reported as timeout.
            when (val code = c.responseCode) {
                200 -> {
                    val raw = c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // A malformed 200 body makes JSONObject throw, and the outer catch reports
                    // that as network.
                    val o = JSONObject(raw)
                    // Missing fields fall back to defaults, so a 200 reply of {} counts as an
                    // incorrect answer with no explanation.
                    AuthService.GradeResult.Ok(
                        correct = o.optBoolean("correct", false),
                        explanation = o.optString("explanation", ""),
                    )
                }
                else -> {
                    val raw = c.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                    // With no error stream raw is empty, JSONObject rejects it, and detail falls
                    // back to an empty string.
                    val detail = try { JSONObject(raw).optString("detail", "") } catch (_: Exception) { "" }
                    // For example, 429 gives quota, while 500 or 503 give unavailable.
                    val reason = when (code) {
                        400 -> "bad_request"
                        401 -> "session"
                        429 -> "quota"
                        else -> "unavailable"
                    }
                    AuthService.GradeResult.Err(reason, detail)
                }
            }
        } finally {
            c.disconnect()
        }
    } catch (_: SocketTimeoutException) {
        // This catch must come before the generic one, because SocketTimeoutException is itself an
        // Exception.
        AuthService.GradeResult.Err("timeout", "")
    } catch (_: Exception) {
        AuthService.GradeResult.Err("network", "")
    }
}
