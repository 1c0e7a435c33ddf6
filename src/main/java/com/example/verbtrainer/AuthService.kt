/*
 * Talks to one study server over HTTPS through plain HttpURLConnection calls: Google sign-in, full
 * upload and download of the learning backup, answer grading, and four reader actions (generate,
 * translate, check, restyle). Each call opens a connection, writes a JSON body, reads the response
 * from the input stream on 2xx or from the error stream otherwise, maps it to a result type, and
 * disconnects in finally. The parse helpers serve both signInWithGoogle and pullFavorites, and the
 * *Json helpers write the same keys for pushFavorites. Sign-in and sync throw on failure, while
 * grading and reader calls return Err variants.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Сервис авторизации через Google ID-token.
 */
object AuthService {

    /**
     * Base address handed to ServerConfig.url together with each endpoint path, so every request
     * in this object starts from it.
     */
    private const val SERVER = "https://api.studyserver.example"
    /**
     * Connect timeout for every request, and read timeout for the purely network calls: 15 000 ms
     * is 15 s.
     */
    private const val TIMEOUT_MS = 15_000
    // LLM_TIMEOUT_MS — таймаут чтения для вызовов ридера (генерация, перевод, проверка,
    // перефраз). GRADE_TIMEOUT_MS — база ожидания проверки ответа. Чисто-сетевые вызовы
    // (авторизация, push/pull) — TIMEOUT_MS.
    private const val LLM_TIMEOUT_MS = 90_000
    /**
     * Within this object it is used only by the wait in gradeGrammarAnswer, where 45 000 + 20 000
     * gives 65 000 ms.
     */
    private const val GRADE_TIMEOUT_MS = 45_000

    // Долгоживущий scope для сетевой работы проверки ответа: работа переживает таймаут
    // ожидания в gradeGrammarAnswer.
    private val netScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )

    /** Результат серверной авторизации. sub — идентификатор аккаунта на сервере;
     * version — версия серверного бэкапа;
     * favorites — бэкап избранного (может быть пустым). */
    data class AuthResult(
        val token: String,
        val email: String,
        val sub: String,
        val version: Int,
        val favorites: List<FavoriteEntity>,
        val grammarStudied: List<String>,
        val wordStats: List<WordStatEntity>,
        val hiddenWords: List<HiddenWordEntity>,
        val grammarStats: List<GrammarStatEntity>,
        val quizCounters: QuizCountersSnapshot,
    )

    /** Результат запроса бэкапа (GET /api/sync). */
    data class PullResult(
        val version: Int,
        val favorites: List<FavoriteEntity>,
        val grammarStudied: List<String>,
        val wordStats: List<WordStatEntity>,
        val hiddenWords: List<HiddenWordEntity>,
        val grammarStats: List<GrammarStatEntity>,
        val quizCounters: QuizCountersSnapshot,
    )

    // Разбор JSON-полей бэкапа.

    /** Разбор счётчиков квиза из ответа. */
    internal fun parseQuizCounters(j: JSONObject): QuizCountersSnapshot =
        QuizCountersSnapshot.fromJson(j.optJSONObject("quiz_counters"))

    /** Пункт избранного из ответа (поля как в [FavoriteEntity] и [FavoritesBackup]); без
     * itemType или itemKey бросает исключение. */
    private fun parseFavorite(o: JSONObject): FavoriteEntity = FavoriteEntity(
        itemType = o.getString("itemType"),
        itemKey = o.getString("itemKey"),
        reading = o.optString("reading", ""),
        translationRu = o.optString("translationRu", ""),
        translationEn = o.optString("translationEn", ""),
        jlptLevel = o.optString("jlptLevel", ""),
        note = o.optString("note", ""),
        addedAt = o.optLong("addedAt", 0L),
        status = o.optString("status", ""),
        learned = o.optBoolean("learned", false),
    )

    /** Разбор списка пройденных уроков из ответа. Нет поля → пустой список. */
    internal fun parseGrammarStudied(j: JSONObject): List<String> {
        // A missing or non-array grammar_studied field yields an empty list instead of an error,
        // so a partial backup still parses.
        val a = j.optJSONArray("grammar_studied") ?: return emptyList()
        // Entries for which optString gives null are dropped by mapNotNull, and blank strings by
        // takeIf, so ["a", "", "  ", "b"] becomes ["a", "b"].
        return (0 until a.length()).mapNotNull { a.optString(it, null)?.takeIf { s -> s.isNotBlank() } }
    }

    /** Разбор списка статистики слов из ответа. Нет/битые элементы → пропускаем без падения. */
    internal fun parseWordStats(j: JSONObject): List<WordStatEntity> {
        // Same empty-list rule as parseGrammarStudied when word_stats is absent or not an array.
        val a = j.optJSONArray("word_stats") ?: return emptyList()
        // Pre-sized to the array length, which is an upper bound because skipped elements only
        // shorten the result.
        val out = ArrayList<WordStatEntity>(a.length())
        for (i in 0 until a.length()) {
            // Non-object elements such as numbers, strings or null are skipped without failing the
            // whole list.
            val o = a.optJSONObject(i) ?: continue
            // optString without a fallback returns an empty string for a missing key, so the blank
            // check below also covers absent fields.
            val itemType = o.optString("itemType")
            val itemKey = o.optString("itemKey")
            // Both keys identify the stat row, and a row with either one blank is dropped; for
            // example {"itemType":"verb"} alone is skipped.
            if (itemType.isBlank() || itemKey.isBlank()) continue
            // Every other field falls back when missing, to 0 for counters and timestamps and to
            // 2.5 for easeFactor, so a row carrying only the two keys loads as a fresh stat.
            out.add(
                WordStatEntity(
                    itemType = itemType, itemKey = itemKey,
                    timesShown = o.optInt("timesShown", 0),
                    timesCorrect = o.optInt("timesCorrect", 0),
                    easeFactor = o.optDouble("easeFactor", 2.5),
                    intervalDays = o.optInt("intervalDays", 0),
                    repetitions = o.optInt("repetitions", 0),
                    dueDate = o.optLong("dueDate", 0L),
                    lastSeen = o.optLong("lastSeen", 0L),
                    repsJp = o.optInt("repsJp", 0),
                    repsRu = o.optInt("repsRu", 0),
                    repsAu = o.optInt("repsAu", 0),
                    lapses = o.optInt("lapses", 0),
                    dueJp = o.optLong("dueJp", 0L),
                    dueRu = o.optLong("dueRu", 0L),
                    dueAu = o.optLong("dueAu", 0L),
                    ivlJp = o.optInt("ivlJp", 0),
                    ivlRu = o.optInt("ivlRu", 0),
                    ivlAu = o.optInt("ivlAu", 0),
                )
            )
        }
        // Rows keep the server's array order, with skipped rows removed.
        return out
    }

    /**
     * Writes the same nineteen keys that parseWordStats reads, so a pushed row comes back
     * unchanged through that parser as long as itemType and itemKey are not blank; a key renamed
     * here must be renamed there.
     */
    private fun wordStatsJson(stats: List<WordStatEntity>): JSONArray {
        val a = JSONArray()
        stats.forEach { s ->
            a.put(org.json.JSONObject().apply {
                put("itemType", s.itemType); put("itemKey", s.itemKey)
                put("timesShown", s.timesShown); put("timesCorrect", s.timesCorrect)
                // org.json's put rejects NaN and infinite doubles, so easeFactor must be finite,
                // or building the push payload throws.
                put("easeFactor", s.easeFactor); put("intervalDays", s.intervalDays)
                put("repetitions", s.repetitions); put("dueDate", s.dueDate)
                put("lastSeen", s.lastSeen)
                put("repsJp", s.repsJp); put("repsRu", s.repsRu); put("repsAu", s.repsAu)
                put("lapses", s.lapses)
                put("dueJp", s.dueJp); put("dueRu", s.dueRu); put("dueAu", s.dueAu)
                put("ivlJp", s.ivlJp); put("ivlRu", s.ivlRu); put("ivlAu", s.ivlAu)
            })
        }
        return a
    }

    /** Разбор статистики грамматических уроков из ответа. */
    internal fun parseGrammarStats(j: JSONObject): List<GrammarStatEntity> {
        // An absent grammar_stats field gives an empty list, and non-object elements are skipped.
        val a = j.optJSONArray("grammar_stats") ?: return emptyList()
        val out = ArrayList<GrammarStatEntity>(a.length())
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val lessonId = o.optString("lessonId")
            // lessonId is the only key of a lesson stat, so rows with a missing or blank id are
            // dropped.
            if (lessonId.isBlank()) continue
            // Uses the same defaults as word stats: 0 for counts and timestamps, 2.5 for
            // easeFactor.
            out.add(
                GrammarStatEntity(
                    lessonId = lessonId,
                    timesShown = o.optInt("timesShown", 0),
                    timesCorrect = o.optInt("timesCorrect", 0),
                    easeFactor = o.optDouble("easeFactor", 2.5),
                    intervalDays = o.optInt("intervalDays", 0),
                    repetitions = o.optInt("repetitions", 0),
                    dueDate = o.optLong("dueDate", 0L),
                    lastSeen = o.optLong("lastSeen", 0L),
                    lapses = o.optInt("lapses", 0),
                )
            )
        }
        return out
    }

    /**
     * Mirror of parseGrammarStats with the same nine keys; easeFactor must be finite for put to
     * accept it.
     */
    private fun grammarStatsJson(stats: List<GrammarStatEntity>): JSONArray {
        val a = JSONArray()
        stats.forEach { s ->
            a.put(org.json.JSONObject().apply {
                put("lessonId", s.lessonId)
                put("timesShown", s.timesShown); put("timesCorrect", s.timesCorrect)
                put("easeFactor", s.easeFactor); put("intervalDays", s.intervalDays)
                put("repetitions", s.repetitions); put("dueDate", s.dueDate)
                put("lastSeen", s.lastSeen); put("lapses", s.lapses)
            })
        }
        return a
    }

    /** Разбор скрытых слов из ответа. Битые элементы пропускаем. */
    internal fun parseHiddenWords(j: JSONObject): List<HiddenWordEntity> {
        // An absent hidden_words field gives an empty list, and rows are filtered the same way as
        // word stats.
        val a = j.optJSONArray("hidden_words") ?: return emptyList()
        val out = ArrayList<HiddenWordEntity>(a.length())
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val itemType = o.optString("itemType")
            val itemKey = o.optString("itemKey")
            // A hidden word needs both itemType and itemKey, while the display fields may stay
            // empty.
            if (itemType.isBlank() || itemKey.isBlank()) continue
            out.add(HiddenWordEntity(
                itemType = itemType,
                itemKey = itemKey,
                reading = o.optString("reading", ""),
                translationRu = o.optString("translationRu", ""),
                translationEn = o.optString("translationEn", ""),
                jlptLevel = o.optString("jlptLevel", ""),
                hiddenAt = o.optLong("hiddenAt", 0L),
            ))
        }
        return out
    }

    /**
     * Writes the seven keys that parseHiddenWords reads, so the two must change together.
     */
    private fun hiddenWordsJson(hidden: List<HiddenWordEntity>): JSONArray {
        val a = JSONArray()
        hidden.forEach { h ->
            a.put(org.json.JSONObject().apply {
                put("itemType", h.itemType); put("itemKey", h.itemKey)
                put("reading", h.reading); put("translationRu", h.translationRu)
                put("translationEn", h.translationEn); put("jlptLevel", h.jlptLevel)
                put("hiddenAt", h.hiddenAt)
            })
        }
        return a
    }

    /**
     * Exchanges a Google ID token for a server session token plus the user's full backup. It runs
     * on Dispatchers.IO because every call on conn blocks, and it has no catch, so I/O errors from
     * the connection reach the caller unchanged.
     */
    suspend fun signInWithGoogle(idToken: String): AuthResult = withContext(Dispatchers.IO) {
        val conn = URL(ServerConfig.url(SERVER, "/api/auth/google")).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.doOutput = true
            // The body is {"idToken": ...} written as UTF-8 bytes; closing the stream completes
            // the body before the response is read.
            conn.outputStream.use { os ->
                os.write(JSONObject().put("idToken", idToken).toString().toByteArray())
            }
            // Reading responseCode sends the request and waits for the reply. On a non-2xx code
            // the body comes from errorStream, which may be null, so body then falls back to "".
            val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            // Parsing is tried before the status check, so a non-JSON or empty body fails with the
            // "non-JSON" message and the real HTTP code, even for error responses.
            val json = runCatching { JSONObject(body) }.getOrElse {
                throw HttpError(conn.responseCode, "server returned non-JSON body", "login")
            }
            // A JSON error reply uses its "error" field as the message, or "httpError" when that
            // field is missing.
            if (conn.responseCode !in 200..299) {
                throw HttpError(conn.responseCode, json.optString("error", "httpError"), "login")
            }

            // favorites — опциональный бэкап; битый элемент пропускаем, а не валим весь вход.
            val favs = json.optJSONArray("favorites") ?: JSONArray()
            // Non-object entries are dropped by mapNotNull before parseFavorite is tried.
            val favorites = (0 until favs.length()).mapNotNull { i ->
                val o = favs.optJSONObject(i) ?: return@mapNotNull null
                // parseFavorite throws for a missing itemType or itemKey. runCatching drops just
                // that element, so one broken favourite does not fail the whole response.
                runCatching { parseFavorite(o) }.getOrNull()
            }

            // token is the only required field: getString throws a JSONException that escapes the
            // call when it is missing. email and sub fall back to "", and version falls back to 0.
            AuthResult(
                token = json.getString("token"),
                email = json.optString("email", ""),
                sub = json.optString("sub", ""),
                version = json.optInt("version", 0),
                favorites = favorites,
                grammarStudied = parseGrammarStudied(json),
                wordStats = parseWordStats(json),
                hiddenWords = parseHiddenWords(json),
                grammarStats = parseGrammarStats(json),
                quizCounters = parseQuizCounters(json),
            )
        } finally {
            // Runs on success and on every exception path, so no connection stays open after the
            // call.
            conn.disconnect()
        }
    }

    /** Полная перезапись серверного бэкапа заданным снимком. baseVersion и complete берутся
     * из [quizCounters]. При конфликте (HTTP 409) бросает [SyncConflict].
     * Возвращает новую серверную версию. */
    suspend fun pushFavorites(
        token: String,
        favorites: List<FavoriteEntity>,
        grammarStudied: List<String>,
        wordStats: List<WordStatEntity>,
        hiddenWords: List<HiddenWordEntity>,
        grammarStats: List<GrammarStatEntity>,
        quizCounters: QuizCountersPush,
    ): Int =
        withContext(Dispatchers.IO) {
            val conn = URL(ServerConfig.url(SERVER, "/api/favorites")).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "PUT"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.doOutput = true

                // Favourites are written inline with the ten keys that parseFavorite reads, so
                // this block and parseFavorite must change together.
                val arr = JSONArray()
                favorites.forEach { f ->
                    arr.put(
                        JSONObject().apply {
                            put("itemType", f.itemType); put("itemKey", f.itemKey)
                            put("reading", f.reading); put("translationRu", f.translationRu)
                            put("translationEn", f.translationEn); put("jlptLevel", f.jlptLevel)
                            put("note", f.note); put("addedAt", f.addedAt)
                            put("status", f.status); put("learned", f.learned)
                        }
                    )
                }
                // Uses the keys the parse helpers read on login and pull, so a pushed snapshot is
                // read back by the same code; baseVersion and complete sit at the top level beside
                // quiz_counters.
                val payload = JSONObject().apply {
                    put("favorites", arr)
                    // grammarStudied goes out as a plain string array, the form
                    // parseGrammarStudied expects.
                    put("grammar_studied", JSONArray(grammarStudied))
                    put("word_stats", wordStatsJson(wordStats))
                    put("hidden_words", hiddenWordsJson(hiddenWords))
                    put("grammar_stats", grammarStatsJson(grammarStats))
                    put("baseVersion", quizCounters.baseVersion)
                    put("complete", quizCounters.complete)
                    put("quiz_counters", quizCounters.toJson())
                }
                // The body is sent as UTF-8, and the request itself goes out when responseCode is
                // read below.
                conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }

                val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                // The conflict check comes before strict parsing, so a 409 with an unreadable body
                // still throws SyncConflict, with serverVersion and serverQuizv both 0.
                if (conn.responseCode == 409) {
                    // Lenient parse: a null result maps each version to 0 instead of throwing.
                    val js = runCatching { JSONObject(body) }.getOrNull()
                    throw SyncConflict(
                        conflictFrom(
                            body,
                            serverVersion = js?.optInt("version", 0) ?: 0,
                            serverQuizv = js?.optInt("quiz_version", 0) ?: 0,
                            stage = "favorites",
                        )
                    )
                }
                // Every other response must be JSON, so an empty 2xx body also fails here.
                val json = runCatching { JSONObject(body) }.getOrElse {
                    throw HttpError(conn.responseCode, "server returned non-JSON body", "favorites")
                }
                if (conn.responseCode !in 200..299) {
                    throw HttpError(conn.responseCode, json.optString("error", "httpError"), "favorites")
                }
                // This is the new server version on success; a 2xx reply without "version" yields
                // 0.
                json.optInt("version", 0)
            } finally {
                conn.disconnect()
            }
        }

    /** Результат проверки ответа. [Err.kind] — машиночитаемый код ошибки (например, timeout). */
    sealed class GradeResult {
        /**
         * correct carries the server's verdict, and explanation the text returned with it.
         */
        data class Ok(val correct: Boolean, val explanation: String) : GradeResult()
        /**
         * kind "timeout" comes from gradeGrammarAnswer itself when its wait runs out, and in that
         * case message is empty.
         */
        data class Err(val kind: String, val message: String) : GradeResult()
    }

    /** Проверка грамматического задания на сервере. Вся сетевая работа идёт в [netScope];
     * результат ждём до 65 с, иначе отменяем работу, запускаем очистку соединения и
     * возвращаем Err("timeout"). */
    suspend fun gradeGrammarAnswer(
        token: String,
        taskId: String,
        answerJp: String,
        lang: String,
        promptRu: String,
        promptEn: String,
        referenceJp: String,
        grammarFocus: String,
    ): GradeResult {
        // The same holder is passed both to the work and to the post-timeout launch, so both see
        // one reference; it starts as null.
        val conn = AtomicReference<HttpURLConnection?>(null)
        // Started with async in netScope rather than the caller's scope, so the work is a child of
        // the SupervisorJob. A timeout or cancellation of the caller does not cancel it through
        // structured concurrency, and its failure does not cancel other netScope jobs.
        val work = netScope.async {
            gradeGrammarAnswerWork(
                conn, token, taskId, answerJp, lang, promptRu, promptEn, referenceJp, grammarFocus,
            )
        }
        // Waits 45 000 + 20 000 = 65 000 ms. The work returns a non-null GradeResult, so null here
        // can only mean the timeout fired; an exception thrown by the work is rethrown by await.
        val res = withTimeoutOrNull(GRADE_TIMEOUT_MS + 20_000L) { work.await() }
        if (res != null) return res
        work.cancel()   // не ждём; очистка соединения — отдельно
        // The fully qualified name selects the package-level function that takes the connection
        // holder, not this method. It is launched and not awaited, so the caller gets its answer
        // at once.
        netScope.launch { com.example.verbtrainer.gradeGrammarAnswer(conn) }
        return GradeResult.Err("timeout", "")
    }

    /** Результат генерации или перевода текста для ридера. */
    sealed class ReaderGenResult {
        /**
         * For translateReaderText, text repeats the caller's input, and only translation comes
         * from the server.
         */
        data class Ok(val text: String, val translation: String) : ReaderGenResult()
        data class Err(val kind: String, val message: String) : ReaderGenResult()
    }

    /** AI-генерация японского текста уровня [level] по урокам [lessonIds].
     * [topic] — тема (пусто — не передаётся). [targetWords] — слова для включения в текст.
     * [lang] — язык перевода. Текст и перевод приходят отдельными полями. */
    suspend fun generateReaderText(
        token: String,
        level: String,
        lessonIds: List<String>,
        lang: String,
        topic: String = "",
        targetWords: List<String> = emptyList(),
    ): ReaderGenResult = withContext(Dispatchers.IO) {
        // Connecting is limited to 15 s, but reading the reply may take up to LLM_TIMEOUT_MS,
        // which is 90 s.
        val conn = (URL(ServerConfig.url(SERVER, "/api/reader")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            connectTimeout = TIMEOUT_MS
            readTimeout = LLM_TIMEOUT_MS
            doOutput = true
        }
        // Opening conn above happens outside this try, so its exceptions propagate. Inside it,
        // every Exception, whether network or JSON, becomes Err("server_unreachable") instead of
        // being thrown.
        try {
            // All reader calls share the /api/reader endpoint and differ only in the "action"
            // field and its parameters.
            val payload = JSONObject().apply {
                put("action", "generate")
                put("level", level)
                put("lang", lang)
                put("lessonIds", JSONArray(lessonIds))
                // A blank topic is left out of the payload rather than sent as "".
                if (topic.isNotBlank()) put("topic", topic)
                // When dumpTargetWords returns null, targetWords is omitted from the payload.
                dumpTargetWords(targetWords)?.let { put("targetWords", it) }
            }
            conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }
            val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            // An unparseable or empty body is reported as bad_response before the status is
            // examined, whatever the HTTP code.
            val json = runCatching { JSONObject(body) }.getOrNull()
                ?: return@withContext ReaderGenResult.Err("bad_response", "")
            // The server's "error" code becomes kind, and humanizeReaderError turns the same code
            // into message; with no error field, both are based on "httpError".
            if (conn.responseCode !in 200..299) {
                val code = json.optString("error", "httpError")
                return@withContext ReaderGenResult.Err(code, humanizeReaderError(code))
            }
            // Missing text or translation fields give empty strings, so a 2xx reply can produce Ok
            // with empty text.
            ReaderGenResult.Ok(
                text = json.optString("text", "").trim(),
                translation = json.optString("translation", "").trim(),
            )
        } catch (e: Exception) {
            ReaderGenResult.Err("server_unreachable", "")
        } finally {
            conn.disconnect()
        }
    }

    /** Перевод готового японского текста [text] на [lang]. */
    suspend fun translateReaderText(token: String, text: String, lang: String): ReaderGenResult =
        withContext(Dispatchers.IO) {
            // Uses the same timeouts as generation: 15 s to connect and 90 s to read.
            val conn = (URL(ServerConfig.url(SERVER, "/api/reader")).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                connectTimeout = TIMEOUT_MS
                readTimeout = LLM_TIMEOUT_MS
                doOutput = true
            }
            try {
                val payload = JSONObject().apply {
                    put("action", "translate")
                    put("text", text)
                    put("lang", lang)
                }
                conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }
                val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                val json = runCatching { JSONObject(body) }.getOrNull()
                    ?: return@withContext ReaderGenResult.Err("bad_response", "")
                if (conn.responseCode !in 200..299) {
                    val code = json.optString("error", "httpError")
                    return@withContext ReaderGenResult.Err(code, humanizeReaderError(code))
                }
                // The input text is echoed back, so only translation is taken from the reply.
                ReaderGenResult.Ok(
                    text = text,
                    translation = json.optString("translation", "").trim(),
                )
            } catch (e: Exception) {
                ReaderGenResult.Err("server_unreachable", "")
            } finally {
                conn.disconnect()
            }
        }

    /** Замечание проверки текста: фрагмент, вид ошибки, комментарий, предложенная правка
     * и связанное слово с чтением. */
    data class ReaderIssue(
        val fragment: String,
        val kind: String,
        val comment: String,
        val suggestion: String,
        val review: String,
        val word: String,
        val reading: String,
    )

    /** Результат проверки текста для ридера. */
    sealed class ReaderCheckResult {
        data class Ok(
            val ok: Boolean,
            val level: String,
            val summary: String,
            val corrected: String,
            val issues: List<ReaderIssue>,
        ) : ReaderCheckResult()
        data class Err(val kind: String, val message: String) : ReaderCheckResult()
    }

    /** Проверка японского текста [text] на естественность и грамматику.
     * Замечания без предложенной правки отбрасываются. */
    suspend fun checkReaderText(
        token: String,
        text: String,
        lang: String,
        level: String = "",
    ): ReaderCheckResult = withContext(Dispatchers.IO) {
        val conn = (URL(ServerConfig.url(SERVER, "/api/reader")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            connectTimeout = TIMEOUT_MS
            readTimeout = LLM_TIMEOUT_MS
            doOutput = true
        }
        try {
            val payload = JSONObject().apply {
                put("action", "check")
                put("text", text)
                put("lang", lang)
                // A blank level is left out of the payload.
                if (level.isNotBlank()) put("level", level)
            }
            conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }
            val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            val json = runCatching { JSONObject(body) }.getOrNull()
                ?: return@withContext ReaderCheckResult.Err("bad_response", "")
            // Same error mapping as generateReaderText: the server's error code is the kind, and
            // its humanized form is the message.
            if (conn.responseCode !in 200..299)
                return@withContext ReaderCheckResult.Err(
                    json.optString("error", "httpError"),
                    humanizeReaderError(json.optString("error", "httpError")),
                )
            // A missing corrections array counts as no issues.
            val corrections = json.optJSONArray("corrections") ?: org.json.JSONArray()
            // Non-object entries are dropped and every string field is trimmed. Issues whose
            // suggestion is empty after trimming are then removed, so three corrections where one
            // has suggestion "  " yield two issues.
            val issues = (0 until corrections.length()).mapNotNull { i ->
                val c = corrections.optJSONObject(i) ?: return@mapNotNull null
                ReaderIssue(
                    fragment = c.optString("fragment", "").trim(),
                    kind = c.optString("kind", "").trim(),
                    comment = c.optString("comment", "").trim(),
                    suggestion = c.optString("suggestion", "").trim(),
                    review = c.optString("review", "").trim(),
                    word = c.optString("word", "").trim(),
                    reading = c.optString("reading", "").trim(),
                )
            }.filter { it.suggestion.isNotEmpty() }
            // ok falls back to whether any issues survived the filter. With no "ok" field and two
            // issues it is false; with none it is true.
            ReaderCheckResult.Ok(
                ok = json.optBoolean("ok", issues.isEmpty()),
                level = json.optString("level", "").trim(),
                summary = json.optString("summary", "").trim(),
                corrected = json.optString("corrected", "").trim(),
                issues = issues,
            )
        } catch (e: Exception) {
            ReaderCheckResult.Err("server_unreachable", "")
        } finally {
            conn.disconnect()
        }
    }

    /** Результат перефраза текста для ридера. */
    sealed class ReaderRestyleResult {
        /**
         * note is empty when the server sends none.
         */
        data class Ok(val text: String, val note: String) : ReaderRestyleResult()
        data class Err(val kind: String, val message: String) : ReaderRestyleResult()
    }

    /** Перефраз японского [text] в стиле [style]. Возвращает новый текст и короткую
     * заметку; при ошибке — Err. */
    suspend fun restyleReaderText(
        token: String,
        text: String,
        style: String,
        lang: String,
    ): ReaderRestyleResult = withContext(Dispatchers.IO) {
        // Same timeouts as the other reader calls.
        val conn = (URL(ServerConfig.url(SERVER, "/api/reader")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            connectTimeout = TIMEOUT_MS
            readTimeout = LLM_TIMEOUT_MS
            doOutput = true
        }
        try {
            val payload = JSONObject().apply {
                put("action", "restyle")
                put("text", text)
                put("style", style)
                put("lang", lang)
            }
            conn.outputStream.use { os -> os.write(payload.toString().toByteArray()) }
            val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            val json = runCatching { JSONObject(body) }.getOrNull()
                ?: return@withContext ReaderRestyleResult.Err("bad_response", "")
            if (conn.responseCode !in 200..299)
                return@withContext ReaderRestyleResult.Err(
                    json.optString("error", "httpError"),
                    humanizeReaderError(json.optString("error", "httpError")),
                )
            // A missing "text" field falls back to the original text, so a reply carrying only a
            // note returns the input unchanged.
            ReaderRestyleResult.Ok(
                text = json.optString("text", text).trim(),
                note = json.optString("note", "").trim(),
            )
        } catch (e: Exception) {
            ReaderRestyleResult.Err("server_unreachable", "")
        } finally {
            conn.disconnect()
        }
    }

    /** Подтянуть серверный бэкап (GET /api/sync). */
    suspend fun pullFavorites(token: String): PullResult = withContext(Dispatchers.IO) {
        // Read-only GET: no body is written, so doOutput stays at its default.
        val conn = URL(ServerConfig.url(SERVER, "/api/sync")).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            val body = (if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            // Unlike sign-in and push, the status is checked before parsing and the body is
            // discarded, so every non-2xx reply throws "server error" without the server's own
            // error text.
            if (conn.responseCode !in 200..299) {
                throw HttpError(conn.responseCode, "server error", "sync")
            }
            // A 2xx reply that is not JSON still throws HttpError with stage "sync".
            val json = runCatching { JSONObject(body) }
                .getOrElse { throw HttpError(conn.responseCode, "server returned non-JSON body", "sync") }

            // An absent favorites field means an empty list, not an error.
            val arr = json.optJSONArray("favorites") ?: JSONArray()

            // Битый элемент пропускаем, а не роняем весь pull.
            val favorites = (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Same rule as at login: an element missing itemType or itemKey is skipped.
                runCatching { parseFavorite(o) }.getOrNull()
            }

            // version defaults to 0, and the other lists go through the same helpers as sign-in,
            // so both paths produce identical data for identical JSON.
            PullResult(
                version = json.optInt("version", 0),
                favorites = favorites,
                grammarStudied = parseGrammarStudied(json),
                wordStats = parseWordStats(json),
                hiddenWords = parseHiddenWords(json),
                grammarStats = parseGrammarStats(json),
                quizCounters = parseQuizCounters(json),
            )
        } finally {
            conn.disconnect()
        }
    }
}
