package com.example.verbtrainer

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Очередь отправки «Предложить слово/фразу/выражение» через WorkManager: отложенная
// постановка в очередь, автоматический повтор при не прошедшей отправке, сохранность
// при убийстве приложения и перезагрузке.
//
// Файл = JSON полей формы (JSON, не plain text: поля многострочные, с кавычками, апострофами
// и переносами — экранирование решено). Пока файл лежит в очереди, повторы идут сами.
object SuggestOutbox {
    private const val TAG = "JCoreSuggest"

    enum class Result {
        SENT,               // отправлено онлайн прямо сейчас
        QUEUED,             // поставлено в фоновую очередь
        REJECTED,           // 4xx (кроме 408/429): сервер дал окончательный отказ, терпение не поможет
        FULL,               // в очереди уже QUEUE_MAX предложений — явный отказ, а не тихое вытеснение
    }

    /**
     * Created on every call, so reads and writes never find the directory missing.
     */
    private fun dir(ctx: Context): File = File(ctx.filesDir, "suggest_outbox").apply { mkdirs() }

    /**
     * Counts only finished .json files, so a .tmp still being written is not counted; a failed
     * listing counts as zero.
     */
    fun pendingCount(ctx: Context): Int =
        dir(ctx).listFiles { f -> f.name.endsWith(".json") }?.size ?: 0

    private const val QUEUE_MAX = 50

    // Сохраняет поля формы в файл очереди и ставит отправку в фоновую работу.
    // Если в очереди уже QUEUE_MAX предложений — FULL, файл не создаётся.
    suspend fun submit(ctx: Context, fields: Map<String, String>): Result = withContext(Dispatchers.IO) {
        val app = ctx.applicationContext
        if (pendingCount(app) >= QUEUE_MAX) return@withContext Result.FULL
        val id = UUID.randomUUID().toString()
        val json = JSONObject().apply { for ((k, v) in fields) put(k, v) }
        val file = File(dir(app), "$id.json")
        val tmp = File(dir(app), "$id.json.tmp")
        tmp.writeText(json.toString())
        // Writing to .tmp and then renaming means a crash mid-write never leaves a half-written
        // .json for sendFile to read as broken and delete.
        tmp.renameTo(file)

        enqueue(app, id)
        Result.QUEUED
    }

    /**
     * Each file gets its own unique work name, so KEEP only collapses repeat enqueues of the same
     * id.
     */
    private fun workName(id: String) = "suggest_$id"

    private fun enqueue(ctx: Context, id: String) {
        val request = OneTimeWorkRequestBuilder<SuggestSendWorker>()
            .setInputData(workDataOf("id" to id))
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            // exponential backoff с начальным шагом в 1 минуту.
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .build()
        // KEEP: уже стоящую работу (в ожидании или бэкоффе) не трогаем.
        WorkManager.getInstance(ctx).enqueueUniqueWork(
            workName(id), ExistingWorkPolicy.KEEP, request
        ).result.get()
    }

    private enum class Outcome { OK, REJECT, RETRY }

    // true — файл обработан (доставлен или окончательно отклонён), null — повторить позже.
    internal fun sendBlocking(ctx: Context, id: String): Boolean? = when (sendFile(ctx, id)) {
        // REJECT also counts as handled, so the worker stops retrying a file that has already been
        // deleted.
        Outcome.OK, Outcome.REJECT -> true
        Outcome.RETRY -> null
    }

    /**
     * This holds the object lock, so only one file is read, sent and deleted at a time.
     */
    @Synchronized
    private fun sendFile(ctx: Context, id: String): Outcome {
        val file = File(dir(ctx), "$id.json")
        if (!file.exists()) return Outcome.OK // уже доехало на прошлой попытке
        val json = runCatching { JSONObject(file.readText()) }.getOrNull()
            ?: run { file.delete(); return Outcome.REJECT } // битый файл — чинить нечего
        val fields = buildMap { for (k in json.keys()) put(k, json.optString(k)) }
        val status = UpdateService.suggestWordCode(fields)
        return when {
            // нет связи / сервер запнулся (5xx) / 408 / 429: честный повтор позже.
            status == null -> { Log.i(TAG, "$id: нет связи, повтор позже"); Outcome.RETRY }
            status in 200..299 -> { file.delete(); Outcome.OK }
            // For example, 404 deletes the file and gives REJECT, while 408, 429 or 503 keep the
            // file for a retry.
            status in 400..499 && status != 408 && status != 429 -> {
                Log.w(TAG, "$id отклонено: $status")
                file.delete()
                Outcome.REJECT
            }
            else -> { Log.i(TAG, "$id: сервер $status, повтор позже"); Outcome.RETRY }
        }
    }
}
