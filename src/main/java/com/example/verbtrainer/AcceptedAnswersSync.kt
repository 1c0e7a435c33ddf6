/*
 * Keeps a JSON list of accepted answers in app storage, turns it into an AcceptedAnswerSet, and
 * refreshes it from UpdateService. load reads and parses the file once per process under the
 * object lock and caches the result, or null if the read fails. answers falls back to an empty set
 * when nothing is cached. sync runs on the IO dispatcher and checks for a newer copy when due. It
 * parses that copy before writing it atomically, then swaps the cache under the same lock, and
 * logs any failure instead of throwing it.
 */
package com.example.verbtrainer

import android.content.Context
import android.util.AtomicFile
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object AcceptedAnswersSync {
    internal data class Snapshot(val version: Int, val answers: AcceptedAnswerSet)

    private val empty = AcceptedAnswerSet(emptyMap())
    private val busy = AtomicBoolean(false)

    /**
     * Kept apart from cached so that a missing or invalid file, which caches null, is not read
     * again on every call.
     */
    @Volatile private var loaded = false
    @Volatile private var cached: Snapshot? = null

    private fun file(context: Context) = AtomicFile(File(context.filesDir, "accepted_answers.json"))

    internal fun parse(json: String): Snapshot {
        val root = JSONObject(json)
        val version = root.get("version")
        require(version is Int && version >= 0)
        val items = root.getJSONArray("items")
        val values = buildMap {
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val key = AcceptedAnswerKey(
                    word = item.string("word"),
                    reading = item.string("reading"),
                    type = item.string("type"),
                )
                // A second item with the same word, reading and type makes parse throw instead of
                // overwriting the first.
                require(key.word.isNotBlank() && key.reading.isNotBlank() && !containsKey(key))
                put(
                    key,
                    AcceptedAnswerVariants(
                        ru = item.strings("ru"),
                        en = item.strings("en"),
                    ),
                )
            }
        }
        return Snapshot(version, AcceptedAnswerSet(values))
    }

    private fun JSONObject.string(name: String): String {
        val value = get(name)
        require(value is String)
        return value
    }

    private fun JSONObject.strings(name: String): List<String> {
        val array = getJSONArray(name)
        return List(array.length()) { index ->
            val value = array.get(index)
            // Blank entries are rejected, but an empty array is accepted and gives an empty list.
            require(value is String && value.isNotBlank())
            value
        }
    }

    @Synchronized
    internal fun load(context: Context): Snapshot? {
        if (!loaded) {
            // Any read or parse error becomes null, so a corrupt file behaves like no file.
            cached = runCatching { file(context).openRead().bufferedReader().use { parse(it.readText()) } }.getOrNull()
            loaded = true
        }
        return cached
    }

    fun answers(context: Context): AcceptedAnswerSet = load(context)?.answers ?: empty

    suspend fun sync(context: Context, force: Boolean = true): Unit = withContext(Dispatchers.IO) {
        // Only one sync may run at a time.
        if (!busy.compareAndSet(false, true)) return@withContext
        try {
            // Read straight from disk rather than from the cache; its version is sent to the
            // server, or -1 when there is no valid file.
            val current = runCatching { file(context).openRead().bufferedReader().use { parse(it.readText()) } }.getOrNull()
            load(context)
            val prefs = context.getSharedPreferences("accepted_answers_sync", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // Without force, check the server at most once a day when a local copy exists.
            if (!force && current != null) {
                val elapsed = now - prefs.getLong("last_check", 0L)
                // A stored last_check of 0 makes elapsed equal to now, so the check goes ahead. A
                // negative elapsed, from a clock set back, also goes ahead.
                if (elapsed in 0 until 24 * 60 * 60 * 1000L) return@withContext
            }

            // A null result leaves last_check unchanged, so the next unforced call tries again.
            val remote = UpdateService.downloadAcceptedAnswers(current?.version ?: -1) ?: return@withContext
            // A blank body stamps the check time without touching the file or cache.
            if (remote.first.isBlank()) {
                prefs.edit().putLong("last_check", now).apply()
                return@withContext
            }

            val parsed = parse(remote.first)
            // The file is written only if the version inside the body matches the version returned
            // with it.
            require(parsed.version == remote.second)
            val atomicFile = file(context)
            val output = atomicFile.startWrite()
            try {
                output.write(remote.first.toByteArray())
                atomicFile.finishWrite(output)
            } catch (e: Exception) {
                // Discards the partial write, so the previous file stays readable.
                atomicFile.failWrite(output)
                throw e
            }
            // Uses the same monitor as load, so readers see cached and loaded change together.
            synchronized(this@AcceptedAnswersSync) {
                cached = parsed
                loaded = true
            }
            prefs.edit().putLong("last_check", now).apply()
        } catch (e: Exception) {
            Log.d("JCoreAnswers", "Допустимые ответы не обновлены: ${e.javaClass.simpleName}")
        } finally {
            // Runs on early returns and failures alike, so a later sync is never locked out.
            busy.set(false)
        }
    }
}
