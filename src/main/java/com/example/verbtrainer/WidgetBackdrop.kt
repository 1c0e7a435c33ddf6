package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.LruCache

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/** Strength (percent) of the paper-coloured cloak drawn over widget art. */
const val WIDGET_ART_DIM_PERCENT = 10

/**
 * Painted backdrops for the widgets: downloaded frames listed in a
 * manifest under filesDir/widget_backdrops, with bundled asset frames
 * as the fallback pool.
 */
object WidgetBackdrop {

    /** Bundled frames, used when no downloaded frame is ready. */
    private val bundled = listOf("sakura")

    private const val DIR = "widget_backdrops"
    private const val MANIFEST = "manifest.json"
    private const val HOUR_MS = 3_600_000L

    /** A catalog entry from the downloaded manifest. */
    data class Item(
        val id: String,
        val lightSha: String,
        val darkSha: String,
        val bytesL: Int,
        val bytesD: Int,
    )

    /**
     * The directory is created on first access, so later reads and writes find it.
     */
    fun dir(ctx: Context): File =
        File(ctx.filesDir, DIR).apply { if (!exists()) mkdirs() }

    /** Downloaded files are named by the catalog id and mode. */
    fun file(ctx: Context, id: String, dark: Boolean): File =
        File(dir(ctx), "${id}_${if (dark) "dark" else "light"}.webp")

    fun manifestExists(ctx: Context): Boolean = File(dir(ctx), MANIFEST).exists()

    /**
     * Any read or parse failure yields an empty list, which sends callers to the bundled frames.
     */
    fun readManifest(ctx: Context): List<Item> = runCatching {
        val f = File(dir(ctx), MANIFEST)
        if (f.exists()) parse(f.readText()) else emptyList()
    }.getOrDefault(emptyList())

    private fun parse(json: String): List<Item> = runCatching {
        val arr = JSONObject(json).optJSONArray("items") ?: return@runCatching emptyList()
        (0 until arr.length()).mapNotNull { i ->
            val e = arr.optJSONObject(i) ?: return@mapNotNull null
            // Only ids made of digits, lowercase letters, '-' and '_' may name files.
            val id = e.optString("id").trim()
                .takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() || c in 'a'..'z' || c == '-' || c == '_' } }
                ?: return@mapNotNull null
            Item(
                id = id,
                lightSha = e.optJSONObject("light")?.optString("sha256").orEmpty(),
                darkSha = e.optJSONObject("dark")?.optString("sha256").orEmpty(),
                bytesL = e.optJSONObject("light")?.optInt("bytes", 0) ?: 0,
                bytesD = e.optJSONObject("dark")?.optInt("bytes", 0) ?: 0,
            )
        }
    }.getOrElse { emptyList() }

    /**
     * An item is ready only when both its light and dark files pass.
     */
    private fun ready(ctx: Context, it: Item, hashNow: Boolean): Boolean =
        PoolFiles.fresh(file(ctx, it.id, false), it.lightSha, hashNow) &&
            PoolFiles.fresh(file(ctx, it.id, true), it.darkSha, hashNow)

    internal data class Src(val name: String, val fromServer: Boolean)

    /** The rotation pool: ready downloaded frames, or the bundled
     *  frames when none is ready. */
    internal fun pool(ctx: Context): List<Src> =
        readManifest(ctx).filter { ready(ctx, it, false) }
            .map { Src(it.id, true) }
            .ifEmpty { bundled.map { Src(it, false) } }

    /** Number of rotation frames available. */
    suspend fun poolSize(ctx: Context): Int = withContext(Dispatchers.IO) {
        pool(ctx).size
    }

    /** Hourly rotation: whole hours elapsed since [startedMillis],
     *  wrapped to the pool size. */
    internal fun indexAt(nowMillis: Long, startedMillis: Long, size: Int): Int =
        (((nowMillis - startedMillis).coerceAtLeast(0) / HOUR_MS) %
            size.coerceAtLeast(1)).toInt()

    /**
     * Install a manifest and prune pool files it no longer names.
     * Returns pruned count.
     */
    fun applyManifest(ctx: Context, json: String): Int {
        // A blank manifest changes nothing: the old manifest and its files stay.
        if (json.isBlank()) return 0
        // The keep set comes from the incoming JSON. If that JSON is unparseable, the set is empty
        // and every pool file except the manifest is pruned.
        val keep = parse(json).map { it.id }.toSet()
        File(dir(ctx), MANIFEST).writeText(json)
        // Only files actually deleted are counted. The manifest and kept ids short-circuit before
        // delete(). A null listing counts as 0.
        return dir(ctx).listFiles()
            ?.filter { f ->
                f.name != MANIFEST && PoolFiles.idOf(f.name) !in keep && f.delete()
            }?.size ?: 0
    }

    /** Catalog entries whose files are missing or mis-hashed, at most
     *  [CACHE_CAP] of them. */
    fun missing(ctx: Context): List<Item> =
        readManifest(ctx).filter { !ready(ctx, it, true) }
            .take(CACHE_CAP)

    /** Number of catalog entries whose files are ready. */
    fun cachedCount(ctx: Context): Int =
        readManifest(ctx).count { ready(ctx, it, false) }

    // Small LRU of composed bitmaps.
    private val cache = LruCache<String, Bitmap>(2)

    /**
     * This caps how many entries missing() returns, not the bitmap LRU, which holds 2.
     */
    const val CACHE_CAP = 60

    /**
     * Composite the widget backdrop at [index] of the pool for the given
     * mode: the frame, cloaked by [WIDGET_ART_DIM_PERCENT], drawn at
     * [opacityPercent]. Returns null when the frame can't be read.
     */
    suspend fun load(
        context: Context,
        index: Int,
        dark: Boolean,
        opacityPercent: Int,
    ): Bitmap? = withContext(Dispatchers.IO) {
        val list = pool(context)
        // The pool is never empty because it falls back to the bundled frames, so the modulo is
        // safe. A negative index is clamped to 0 first. For example, index 7 with 3 frames picks
        // frame 1.
        val src = list[index.coerceAtLeast(0) % list.size]
        val dim = WIDGET_ART_DIM_PERCENT.coerceIn(0, 100)
        val opacity = opacityPercent.coerceIn(0, 100)
        val file = if (src.fromServer) file(context, src.name, dark) else null
        // A downloaded file's modification time is part of the key, so a replaced file misses the
        // cache. Bundled frames use 0.
        val key = "${src.name}:${src.fromServer}:${file?.lastModified() ?: 0L}:$dark:$dim:$opacity"
        cache.get(key)?.let { return@withContext it }
        // Downloaded frames come from files, bundled ones from assets.
        val source = try {
            (if (file != null) FileInputStream(file)
             else context.assets.open(
                 "$DIR/${src.name}_${if (dark) "dark" else "light"}.webp"))
                .use { stream -> BitmapFactory.decodeStream(stream) }
        } catch (e: IOException) {
            // A null from decodeStream also ends in a null result, through the elvis below.
            null
        } ?: return@withContext null

        // Drawing goes into a new mutable ARGB_8888 bitmap, because decoded bitmaps are immutable
        // by default.
        val out = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawBitmap(source, 0f, 0f, null)
        if (dim > 0) {
            // The cloak: the backdrop dulls toward the mode's paper colour.
            val cloak = Paint().apply {
                color = if (dark) 0xFF1C1C1F.toInt() else 0xFFF7F1E6.toInt()
                // Integer percent to alpha: 10% gives 10*255/100 = 25.
                alpha = dim * 255 / 100
            }
            canvas.drawRect(0f, 0f, source.width.toFloat(), source.height.toFloat(), cloak)
        }
        source.recycle()
        if (opacity != 100) {
            // Redraw the composite at the requested opacity.
            val composed = out
            val flattened = Bitmap.createBitmap(composed.width, composed.height, Bitmap.Config.ARGB_8888)
            Canvas(flattened).drawBitmap(composed, 0f, 0f,
                Paint().apply { alpha = opacity * 255 / 100 })
            // Only the flattened copy is cached, so the intermediate composite is recycled here.
            composed.recycle()
            return@withContext flattened.also { cache.put(key, it) }
        }
        cache.put(key, out)
        out
    }
}
