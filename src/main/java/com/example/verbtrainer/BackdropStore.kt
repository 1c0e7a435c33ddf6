package com.example.verbtrainer

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import org.json.JSONObject

object BackdropStore {
    private const val DIR = "backdrops"
    private const val MANIFEST = "manifest.json"

    fun dir(ctx: Context): File = File(ctx.filesDir, DIR).also { if (!it.exists()) it.mkdirs() }
    fun file(ctx: Context, id: String, dark: Boolean): File =
        File(dir(ctx), "${id}_${if (dark) "dark" else "light"}.webp")

    private var loaded = false
    var tune: BackdropTune by mutableStateOf(BackdropTune())
        private set

    var currentId: String? by mutableStateOf(null)
        private set

    /** Picks a random backdrop whose two variants are both on disk, and applies its tune. */
    fun ensureLoaded(ctx: Context) {
        if (loaded) return
        // Set before the manifest is read, so the pick runs once per process even when nothing is
        // ready or the manifest is missing.
        loaded = true
        // The startup check passes false for hashNow, unlike the default that hasBoth uses
        // everywhere else.
        val ready = readManifest(ctx).filter { hasBoth(ctx, it, false) }
        (ready.randomOrNull())?.let {
            currentId = it.id
            tune = it.tune
        }
    }

    /** Whether both variant files of [item] are fresh according to [PoolFiles.fresh]. */
    fun hasBoth(ctx: Context, item: BackdropItem, hashNow: Boolean = true): Boolean =
        PoolFiles.fresh(file(ctx, item.id, false), item.lightSha, hashNow) &&
            PoolFiles.fresh(file(ctx, item.id, true), item.darkSha, hashNow)

    /** The stored manifest; empty if it is missing or unreadable. */
    fun readManifest(ctx: Context): List<BackdropItem> = try {
        val f = File(dir(ctx), MANIFEST)
        if (!f.exists()) emptyList() else parseManifest(f.readText())
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Stores a non-blank [json] as the manifest, re-applies the current backdrop's
     * tune from it and deletes cached files whose id it no longer names.
     * Returns the number of deleted files.
     */
    fun applyManifest(ctx: Context, json: String): Int {
        val items = parseManifest(json)
        // A blank json leaves the stored manifest untouched. Non-blank JSON with no valid items is
        // still written, and then every file except the manifest is deleted.
        if (json.isBlank()) return 0
        File(dir(ctx), MANIFEST).writeText(json)
        // The tune changes only if the current id is still listed; currentId itself is never
        // cleared here.
        items.firstOrNull { it.id == currentId }?.let { tune = it.tune }
        val live = items.map { it.id }.toSet()
        val files = dir(ctx).listFiles() ?: return 0
        var removed = 0
        for (f in files) {
            if (f.name == MANIFEST) continue
            // Only deletes that succeed are counted.
            if (PoolFiles.idOf(f.name) !in live && f.delete()) removed++
        }
        return removed
    }

    /** The next backdrop to fetch: one not yet cached, after evicting a random
     *  cached one first if the cache is at its [CACHE_CAP] (the current one is
     *  never the eviction target). Null when the whole catalogue is cached or
     *  empty, or when nothing can be evicted. */
    fun nextToFetch(ctx: Context): String? {
        val items = readManifest(ctx)
        val cached = items.filter { hasBoth(ctx, it) }.map { it.id }
        val missing = items.map { it.id }.filter { it !in cached }
        if (missing.isEmpty()) return null
        // Each call evicts at most one backdrop, so a cache above the cap shrinks by only one per
        // call.
        if (cached.size >= CACHE_CAP) {
            // If the only cached backdrop is the current one, nothing is fetched.
            val evictable = cached.filter { it != currentId }.randomOrNull() ?: return null
            file(ctx, evictable, false).delete()
            file(ctx, evictable, true).delete()
        }
        return missing.random()
    }

    fun cachedCount(ctx: Context): Int = readManifest(ctx).count { hasBoth(ctx, it) }

    const val CACHE_CAP = 50

    // Small LRU of decoded bitmaps, keyed by "id|dark|width", holding at most
    // DECODE_CACHE entries.
    private const val DECODE_CACHE = 2
    /**
     * Access order is on, so the first key is always the least recently used one.
     */
    private val decoded = LinkedHashMap<String, ImageBitmap>(4, 0.75f, true)

    @Synchronized
    private fun cached(key: String): ImageBitmap? = decoded[key]

    @Synchronized
    private fun remember(key: String, bitmap: ImageBitmap) {
        decoded[key] = bitmap
        while (decoded.size > DECODE_CACHE) {
            decoded.remove(decoded.keys.first())
        }
    }

    /** Decode one variant of one backdrop for display, downsampled by powers of
        two while its width stays at least [targetW] px. Null on any failure. */
    fun decode(ctx: Context, id: String, dark: Boolean, targetW: Int): ImageBitmap? = try {
        // targetW is part of the key, so each width is decoded and cached separately.
        val key = "$id|$dark|$targetW"
        cached(key) ?: run {
            val f = file(ctx, id, dark).takeIf { it.length() > 0 } ?: return null
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This call only fills outWidth. If it fails, outWidth stays negative and the sample
            // stays 1.
            BitmapFactory.decodeFile(f.absolutePath, opts)
            var sample = 1
            // For example, outWidth 4000 and targetW 1000 give sample 4, so the width is 1000. A
            // targetW of 0 or less decodes at full size.
            if (targetW > 0) while (opts.outWidth / (sample * 2) >= targetW) sample *= 2
            val real = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeFile(f.absolutePath, real)?.asImageBitmap()
                ?.also { remember(key, it) }
        }
    } catch (e: Exception) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }

    /** Parses the `items` of a manifest; entries with an empty id or one with
     *  characters other than digits, a-z, '-' and '_' are skipped. Empty when
     *  the JSON can't be parsed. */
    fun parseManifest(json: String): List<BackdropItem> = try {
        val arr = JSONObject(json).optJSONArray("items") ?: return emptyList()
        val out = ArrayList<BackdropItem>(arr.length())
        for (k in 0 until arr.length()) {
            val o = arr.optJSONObject(k) ?: continue
            val id = o.optString("id").trim()
            if (id.isEmpty() || !id.all { it.isDigit() || it in 'a'..'z' || it == '-' || it == '_' }) continue
            // The defaults match BackdropTune. Only petalCount is clamped, to 1..40.
            val tune = BackdropTune(
                alphaLight = o.optDouble("alphaLight", 0.4f.toDouble()).toFloat(),
                alphaDark = o.optDouble("alphaDark", 0.2f.toDouble()).toFloat(),
                cardAlpha = o.optDouble("cardAlpha", 0.75).toFloat(),
                chromeAlpha = o.optDouble("chromeAlpha", 0.7f.toDouble()).toFloat(),
                searchAlpha = o.optDouble("searchAlpha", 0.85f.toDouble()).toFloat(),
                petals = o.optBoolean("petals", true),
                petalCount = o.optInt("petalCount", 5).coerceIn(1, 40),
            )
            // A missing light or dark object yields an empty sha.
            out.add(BackdropItem(
                id, tune,
                o.optJSONObject("light")?.optString("sha256") ?: "",
                o.optJSONObject("dark")?.optString("sha256") ?: ""))
        }
        out
    } catch (e: Exception) {
        emptyList()
    }
}
