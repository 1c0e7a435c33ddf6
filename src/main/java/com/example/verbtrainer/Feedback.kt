package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Messages to the developer (bugs, ideas, grading disputes) with up to three images.
 *
 * Each message is first written to `filesDir/feedback/outbox/<id>/` (`message.json` plus its
 * images), then sent as `multipart/form-data` to `POST /api/feedback` on the account server
 * (fields `id`, `kind`, `text`, `contact`, `meta` (JSON), `created`, files `image`; the account
 * token, when there is one, as `Authorization: Bearer`). What could not be sent waits for
 * [FeedbackSendWorker]. The sent messages form [history]; their answer state comes from
 * `GET /api/feedback/status?ids=<id,…>` → `{"items": [{"id", "status": "done"|"work"|…}]}`.
 */
object Feedback {
    private const val TAG = "JCoreFeedback"
    private const val SERVER = "https://api.studyserver.example"
    private const val TIMEOUT_MS = 15_000
    /** Messages waiting in the outbox at most; one more is refused with [Result.FULL]. */
    private const val QUEUE_MAX = 20
    private const val HISTORY_MAX = 100
    /** Longest side of a picked image after downscaling. */
    private const val IMAGE_MAX_PX = 1600

    enum class Kind(val code: String, val pickable: Boolean) {
        BUG("bug", true),
        IDEA("idea", true),
        OTHER("other", true),
        // Disputes come from the quiz's flag, not from the kind chips.
        DISPUTE("dispute", false);

        companion object {
            fun of(code: String): Kind? = entries.firstOrNull { it.code == code }
        }
    }

    enum class State { QUEUED, SENT, REJECTED }

    enum class Result {
        SENT,       // delivered now
        QUEUED,     // no connection: waits in the outbox
        REJECTED,   // refused by the server (4xx other than 408/429)
        FULL,       // the outbox already holds QUEUE_MAX messages
    }

    /** One sent message; [server] is the server's status word ("done", "work") or null. */
    data class Item(
        val id: String,
        val kind: String,
        val text: String,
        val created: Long,
        val state: State,
        val server: String?,
    )

    /** The unsent form: kind code, text, contact, image paths, whether device info goes along. */
    data class Draft(
        val kind: String,
        val text: String,
        val contact: String,
        val images: List<String>,
        val withDevice: Boolean,
    )

    private val _history = mutableStateOf<List<Item>>(emptyList())
    /** Sent messages, newest first (after [load]). */
    val history: List<Item> get() = _history.value

    private fun root(ctx: Context): File = File(ctx.filesDir, "feedback").apply { mkdirs() }
    private fun outbox(ctx: Context): File = File(root(ctx), "outbox").apply { mkdirs() }
    private fun picks(ctx: Context): File = File(root(ctx), "picks").apply { mkdirs() }
    private fun historyFile(ctx: Context) = File(root(ctx), "history.json")
    private fun draftFile(ctx: Context) = File(root(ctx), "draft.json")

    /** Ids of the messages waiting in the outbox (directories still being written end in ".tmp"). */
    private fun queuedIds(ctx: Context): List<String> =
        outbox(ctx).listFiles { f -> f.isDirectory && !f.name.endsWith(".tmp") }?.map { it.name } ?: emptyList()

    // ── History ──────────────────────────────────────────────────────────────

    /** Reads the history from disk into [history]. */
    @Synchronized
    fun load(ctx: Context) {
        val items = try {
            val a = JSONArray(historyFile(ctx).readText())
            (0 until a.length()).mapNotNull { i ->
                val o = a.optJSONObject(i) ?: return@mapNotNull null
                Item(
                    id = o.optString("id"),
                    kind = o.optString("kind"),
                    text = o.optString("text"),
                    created = o.optLong("created"),
                    state = runCatching { State.valueOf(o.optString("state")) }.getOrDefault(State.QUEUED),
                    server = if (o.isNull("server")) null else o.optString("server"),
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
        _history.value = items
    }

    @Synchronized
    private fun saveHistory(ctx: Context, items: List<Item>) {
        val a = JSONArray()
        for (it in items) a.put(JSONObject()
            .put("id", it.id).put("kind", it.kind).put("text", it.text)
            .put("created", it.created).put("state", it.state.name)
            .put("server", it.server ?: JSONObject.NULL))
        val tmp = File(root(ctx), "history.json.tmp")
        tmp.writeText(a.toString())
        tmp.renameTo(historyFile(ctx))
        _history.value = items
    }

    @Synchronized
    private fun updateHistory(ctx: Context, change: (List<Item>) -> List<Item>) {
        load(ctx)
        saveHistory(ctx, change(history).take(HISTORY_MAX))
    }

    // ── Sending ──────────────────────────────────────────────────────────────

    /**
     * Queues the message and tries to send it at once. Images inside the pick folder move into
     * the message, others are copied. The saved draft is dropped (the caller saves it again on
     * [Result.FULL]); a dispute leaves the feedback draft alone.
     */
    suspend fun submit(
        ctx: Context,
        kind: Kind,
        text: String,
        contact: String,
        meta: Map<String, String>,
        token: String,
        images: List<String>,
    ): Result = withContext(Dispatchers.IO) {
        val app = ctx.applicationContext
        if (kind != Kind.DISPUTE) draftFile(app).delete()
        if (queuedIds(app).size >= QUEUE_MAX) return@withContext Result.FULL
        val id = UUID.randomUUID().toString()
        val created = System.currentTimeMillis()
        val tmp = File(outbox(app), "$id.tmp").apply { mkdirs() }
        val msg = JSONObject()
            .put("id", id).put("kind", kind.code).put("text", text).put("contact", contact)
            .put("meta", JSONObject(meta)).put("token", token).put("created", created)
        File(tmp, "message.json").writeText(msg.toString())
        val pickDir = picks(app).absolutePath
        images.forEachIndexed { i, path ->
            val src = File(path)
            if (!src.exists()) return@forEachIndexed
            val dest = File(tmp, "img_$i.jpg")
            if (src.parentFile?.absolutePath != pickDir || !src.renameTo(dest)) src.copyTo(dest, overwrite = true)
        }
        // A crash before the rename leaves only a ".tmp" directory, which is never sent.
        tmp.renameTo(File(outbox(app), id))
        updateHistory(app) { listOf(Item(id, kind.code, text, created, State.QUEUED, null)) + it }
        when (sendDirBlocking(app, id)) {
            true -> Result.SENT
            false -> Result.REJECTED
            null -> { enqueue(app, id); Result.QUEUED }
        }
    }

    private fun enqueue(ctx: Context, id: String) {
        val request = OneTimeWorkRequestBuilder<FeedbackSendWorker>()
            .setInputData(workDataOf("id" to id))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(ctx).enqueueUniqueWork("feedback_$id", ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Sends the queued message [id]: true = delivered (or already gone), false = refused for good
     * (the message is dropped), null = try again later.
     */
    @Synchronized
    fun sendDirBlocking(ctx: Context, id: String): Boolean? {
        val dir = File(outbox(ctx), id)
        if (!dir.exists()) return true
        val msg = runCatching { JSONObject(File(dir, "message.json").readText()) }.getOrNull()
        if (msg == null) {
            dir.deleteRecursively()
            setState(ctx, id, State.REJECTED)
            return false
        }
        val images = dir.listFiles { f -> f.name.startsWith("img_") }?.sortedBy { it.name } ?: emptyList()
        val status = post(msg, images)
        return when {
            status == null -> null
            status in 200..299 -> { dir.deleteRecursively(); setState(ctx, id, State.SENT); true }
            status in 400..499 && status != 408 && status != 429 -> {
                Log.w(TAG, "$id rejected: $status")
                dir.deleteRecursively()
                setState(ctx, id, State.REJECTED)
                false
            }
            else -> null
        }
    }

    private fun setState(ctx: Context, id: String, state: State) =
        updateHistory(ctx) { items -> items.map { if (it.id == id) it.copy(state = state) else it } }

    /** Tries to send everything still in the outbox (blocking). */
    fun flush(ctx: Context) {
        for (id in queuedIds(ctx)) sendDirBlocking(ctx, id)
    }

    /** One multipart POST; the HTTP status, or null without a connection. */
    private fun post(msg: JSONObject, images: List<File>): Int? = try {
        val boundary = "jcore" + UUID.randomUUID().toString().replace("-", "")
        val conn = (URL(ServerConfig.url(SERVER, "/api/feedback")).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = TIMEOUT_MS
            readTimeout = 30_000
            doOutput = true
            setChunkedStreamingMode(0)
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            val token = msg.optString("token")
            if (token.isNotBlank()) setRequestProperty("Authorization", "Bearer $token")
        }
        try {
            conn.outputStream.buffered().use { out ->
                fun head(s: String) = out.write(s.toByteArray(Charsets.UTF_8))
                fun field(name: String, value: String) {
                    head("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n" +
                        "Content-Type: text/plain; charset=utf-8\r\n\r\n$value\r\n")
                }
                field("id", msg.optString("id"))
                field("kind", msg.optString("kind"))
                field("text", msg.optString("text"))
                field("contact", msg.optString("contact"))
                field("meta", (msg.optJSONObject("meta") ?: JSONObject()).toString())
                field("created", msg.optLong("created").toString())
                for (f in images) {
                    head("--$boundary\r\nContent-Disposition: form-data; name=\"image\"; " +
                        "filename=\"${f.name}\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    f.inputStream().use { it.copyTo(out) }
                    head("\r\n")
                }
                head("--$boundary--\r\n")
            }
            conn.responseCode
        } finally { conn.disconnect() }
    } catch (e: IOException) {
        null
    }

    /** Fetches the answer state of sent messages not yet "done" and stores it in [history]. */
    suspend fun refreshStatus(ctx: Context) = withContext(Dispatchers.IO) {
        val app = ctx.applicationContext
        load(app)
        val ids = history.filter { it.state == State.SENT && it.server != "done" }.map { it.id }
        if (ids.isEmpty()) return@withContext
        val statuses = try {
            val q = URLEncoder.encode(ids.joinToString(","), "UTF-8")
            val conn = (URL(ServerConfig.url(SERVER, "/api/feedback/status?ids=$q")).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
            }
            try {
                if (conn.responseCode != 200) return@withContext
                val a = JSONObject(conn.inputStream.bufferedReader().use { it.readText() }).optJSONArray("items")
                    ?: return@withContext
                (0 until a.length()).mapNotNull { a.optJSONObject(it) }
                    .associate { it.optString("id") to it.optString("status") }
            } finally { conn.disconnect() }
        } catch (e: Exception) {
            return@withContext
        }
        updateHistory(app) { items ->
            items.map { item -> statuses[item.id]?.takeIf { it.isNotEmpty() }?.let { item.copy(server = it) } ?: item }
        }
    }

    // ── Draft ────────────────────────────────────────────────────────────────

    fun saveDraft(ctx: Context, draft: Draft) {
        runCatching {
            draftFile(ctx).writeText(JSONObject()
                .put("kind", draft.kind).put("text", draft.text).put("contact", draft.contact)
                .put("images", JSONArray(draft.images)).put("withDevice", draft.withDevice)
                .toString())
        }
    }

    /** The saved draft (images that no longer exist left out), or null. */
    fun loadDraft(ctx: Context): Draft? = try {
        val o = JSONObject(draftFile(ctx).readText())
        val a = o.optJSONArray("images") ?: JSONArray()
        Draft(
            kind = o.optString("kind"),
            text = o.optString("text"),
            contact = o.optString("contact"),
            images = (0 until a.length()).map { a.optString(it) }.filter { File(it).exists() },
            withDevice = o.optBoolean("withDevice", true),
        )
    } catch (e: Exception) {
        null
    }

    /** Deletes picked images and shots that [keep] (the draft's images) no longer holds. */
    fun cleanPicks(ctx: Context, keep: List<String>) {
        val kept = keep.map { File(it).absolutePath }.toSet()
        picks(ctx).listFiles()?.filter { it.absolutePath !in kept }?.forEach { it.delete() }
    }

    // ── Images ───────────────────────────────────────────────────────────────

    private fun writeJpeg(ctx: Context, bmp: Bitmap, prefix: String): File? = try {
        val f = File(picks(ctx), "${prefix}_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}.jpg")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        f
    } catch (e: Exception) {
        null
    }

    /** Saves a window shot; [auto] shots (taken when the form opens) are named `auto_*`. */
    fun saveShot(ctx: Context, bitmap: Bitmap, auto: Boolean = false): File? =
        writeJpeg(ctx, bitmap, if (auto) "auto" else "shot")

    /** Largest power-of-two step that keeps the shorter side at least [px]. */
    private fun sampleFor(w: Int, h: Int, px: Int): Int {
        var s = 1
        while (minOf(w, h) / (s * 2) >= px) s *= 2
        return s
    }

    /** A picked image, downscaled to [IMAGE_MAX_PX] and stored as JPEG in the pick folder; null on failure. */
    suspend fun prepareImage(ctx: Context, uri: Uri): File? = withContext(Dispatchers.IO) {
        try {
            val cr = ctx.contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // A bounds-only decode returns no bitmap: the sizes in bounds tell whether it could be read.
            cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@withContext null
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= IMAGE_MAX_PX) sample *= 2
            val bmp = cr.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return@withContext null
            val longest = maxOf(bmp.width, bmp.height)
            val scaled = if (longest > IMAGE_MAX_PX) {
                val k = IMAGE_MAX_PX.toFloat() / longest
                Bitmap.createScaledBitmap(bmp, (bmp.width * k).toInt(), (bmp.height * k).toInt(), true)
            } else bmp
            try {
                writeJpeg(ctx, scaled, "pick")
            } finally {
                if (scaled !== bmp) scaled.recycle()
                bmp.recycle()
            }
        } catch (e: Exception) {
            null
        }
    }

    /** A thumbnail of the image at [path] whose shorter side is about [px]; null if it can't be read. */
    fun thumb(path: String, px: Int): ImageBitmap? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) null
        else BitmapFactory.decodeFile(path, BitmapFactory.Options().apply {
            inSampleSize = sampleFor(bounds.outWidth, bounds.outHeight, px.coerceAtLeast(1))
        })?.asImageBitmap()
    } catch (e: Exception) {
        null
    }
}
