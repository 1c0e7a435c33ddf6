package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallClient
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 写真から文字ブロックを読み取る（ML Kit Japanese・オンデバイス）。
 * モデルはGoogle Play開発サービス経由で取得する。
 */
object PhotoOcr {

    private const val TAG = "JCoreOcr"

    /** 読み込み時の長辺の上限。これより大きい画像は読み込み時に縮小される */
    const val OCR_LONG_SIDE = 2048

    private val recognizer by lazy {
        TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
    }

    /** モデルが使える状態なら true・取得中/未取得なら false・確認に失敗したら null */
    suspend fun isModelReady(ctx: Context): Boolean? = runCatching {
        // runCatching also catches cancellation and other throws, which turns them into null.
        suspendCancellableCoroutine<Boolean?> { cont ->
            ModuleInstall.getClient(ctx).areModulesAvailable(recognizer)
                .addOnSuccessListener {
                    Log.i(TAG, "model available=${it.areModulesAvailable()}")
                    cont.resume(it.areModulesAvailable())
                }
                .addOnFailureListener { e -> Log.w(TAG, "available: $e"); cont.resume(null) }
        }
    }.getOrNull()

    /** モデル取得を開始して完了を返す（進捗は 0..1 か -1 不明）。false=失敗・中止 */
    suspend fun downloadModel(ctx: Context, onProgress: (Float) -> Unit): Boolean = runCatching {
        suspendCancellableCoroutine<Boolean> { cont ->
            val client = ModuleInstall.getClient(ctx)
            // The listener is declared before it is assigned so the lambda can pass itself to
            // finishInstall for unregistering.
            var listener: InstallStatusListener? = null
            listener = InstallStatusListener { u ->
                u.progressInfo?.let {
                    onProgress(
                        if (it.totalBytesToDownload > 0)
                            it.bytesDownloaded.toFloat() / it.totalBytesToDownload else -1f
                    )
                }
                when (u.installState) {
                    // 3=中止・4=完了・5=失敗
                    3, 4, 5 ->
                        finishInstall(listener, cont, client, u.installState == 4)
                    else -> Unit
                }
            }
            client.installModules(
                ModuleInstallRequest.newBuilder().addApi(recognizer).setListener(listener).build()
            ).addOnSuccessListener {
                // When the modules are already installed, no status update will arrive, so
                // completion is reported here instead.
                if (it.areModulesAlreadyInstalled()) finishInstall(listener, cont, client, true)
            }.addOnFailureListener {
                Log.w(TAG, "install: $it")
                finishInstall(listener, cont, client, false)
            }
        }
    }.getOrElse { Log.w(TAG, "install: $it"); false }

    private fun finishInstall(
        listener: InstallStatusListener?, cont: CancellableContinuation<Boolean>,
        client: ModuleInstallClient, ok: Boolean
    ) {
        listener?.let { client.unregisterListener(it) }
        // The status listener and the task callbacks can both report an end state, and resuming
        // twice would throw, so only the first result counts.
        if (cont.isActive) cont.resume(ok)
    }

    /** 撮影結果の保存先（キャッシュ内・前回までの撮影ファイルは消す） */
    fun newCaptureFile(ctx: Context): File {
        val dir = File(ctx.cacheDir, "ocr").apply { mkdirs() }
        // Every call removes earlier shots, so only the newest returned file is expected to still
        // exist.
        dir.listFiles()?.forEach { it.delete() }
        return File(dir, "shot_${System.currentTimeMillis()}.jpg")
    }

    /** URIから読み込み（高解像度はデコード時に縮小） */
    suspend fun load(ctx: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val cr = ctx.contentResolver
            if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, uri)) { d, info, _ ->
                    val w = info.size.width; val h = info.size.height
                    val long = maxOf(w, h)
                    if (long > OCR_LONG_SIDE) {
                        // The scale keeps the aspect ratio. For example, 4000x3000 gives s =
                        // 0.512, which decodes to 2048x1536.
                        val s = OCR_LONG_SIDE / long.toFloat()
                        d.setTargetSize((w * s).toInt().coerceAtLeast(1),
                                        (h * s).toInt().coerceAtLeast(1))
                    }
                    // A software bitmap keeps its pixels readable on the CPU, which hardware
                    // bitmaps do not allow.
                    d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                }
            } else {
                var sample = 1
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                // This halves in powers of two while the halved long side stays at or above the
                // limit. For a 5000 px side, sample 2 gives 2500 and sample 4 would give 1250, so
                // it stops at 2. The decoded side can therefore stay above OCR_LONG_SIDE, up to
                // just under twice it.
                while (maxOf(opts.outWidth, opts.outHeight) / (sample * 2) >= OCR_LONG_SIDE) sample *= 2
                cr.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                        inSampleSize = sample
                    })
                }
            }
        }.getOrElse { Log.w(TAG, "load: $it"); null }
    }

    /**
     * ML Kitで文字認識。ブロックに縦書きかどうかを付け、読む順に並べる。
     */
    suspend fun recognize(bmp: Bitmap): Result = runCatching {
        suspendCancellableCoroutine<Result> { cont ->
            recognizer.process(InputImage.fromBitmap(bmp, 0))
                .addOnSuccessListener { r ->
                    Log.i(TAG, "ok ${bmp.width}x${bmp.height}: blocks=${r.textBlocks.size} text=\"${r.text.replace('\n','|').take(200)}\"")
                    val blocks = r.textBlocks.mapNotNull { b ->
                        val box = b.boundingBox ?: return@mapNotNull null
                        val lines = joinLines(b.lines.map { it.text })
                        val parsed = b.lines.mapNotNull { ln ->
                            val lb = ln.boundingBox ?: return@mapNotNull null
                            val pieces = mutableListOf<Piece>()
                            ln.elements.forEachIndexed { ei, el ->
                                val syms = el.symbols.mapNotNull {
                                    val sb = it.boundingBox ?: return@mapNotNull null
                                    val st = it.text
                                    if (st.isBlank()) null else sb to st
                                }
                                if (syms.isNotEmpty()) {
                                    // Only the first symbol of every element after the first is
                                    // marked as a separator, so the symbols inside one element
                                    // join with no space.
                                    syms.forEachIndexed { si, (sb, st) ->
                                        pieces += Piece(st, sb, sep = ei > 0 && si == 0)
                                    }
                                } else el.boundingBox?.let { pieces += Piece(el.text, it, sep = ei > 0) }
                            }
                            val text = ln.text.trim()
                            if (text.isEmpty() || pieces.isEmpty()) null else Line(text, lb, pieces)
                        }
                        if (lines.isBlank() || parsed.isEmpty()) return@mapNotNull null
                        // all() is true on an empty list, so the size check is what makes vertical
                        // need at least one line. A line without a box makes the block horizontal.
                        val vertical = box.height() > box.width() * 1.6f &&
                            b.lines.size >= 1 && b.lines.all { it.boundingBox?.let { r -> r.height() > r.width() } ?: false }
                        Block(lines, box, vertical, parsed)
                    }
                    cont.resume(Result.Ok(order(blocks)))
                }
                .addOnFailureListener { Log.w(TAG, "recognize: $it"); cont.resume(Result.Fail(it.message ?: "")) }
        }
    }.getOrElse { Result.Fail(it.message ?: "") }

    data class Piece(val text: String, val box: Rect, val sep: Boolean)
    data class Line(val text: String, val box: Rect, val pieces: List<Piece>)

    /** 語句リストから文字列を復元する（区切りは CJK どうし以外で空白を挟む） */
    fun piecesText(pieces: List<Piece>): String = buildString {
        pieces.forEach {
            if (it.sep && isNotEmpty() && !(last().isCjk() && it.text.first().isCjk())) append(' ')
            append(it.text)
        }
    }

    data class Block(val text: String, val box: Rect, val vertical: Boolean, val lines: List<Line>)

    /** 行をつなぐ：CJK どうしは空白なし、それ以外は空白を挟む */
    fun joinLines(lines: List<String>): String = buildString {
        lines.map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            if (isNotEmpty() && !(last().isCjk() && it.first().isCjk())) append(' ')
            append(it)
        }
    }

    /**
     * The ranges cover CJK punctuation, kana and ideographs, plus half-width and full-width forms.
     */
    private fun Char.isCjk(): Boolean =
        this in '\u3000'..'\u9FFF' || this in '\uFF00'..'\uFFEF'

    /** 縦書きの過半数なら「右→左の列順＋列内は上→下」、それ以外は上→下・左→右 */
    private fun order(blocks: List<Block>): List<Block> {
        val vertical = blocks.count { it.vertical }
        // Vertical order needs a strict majority, so 2 vertical blocks out of 4 still sort as
        // horizontal.
        return if (vertical * 2 > blocks.size) {
            blocks.sortedWith(compareByDescending<Block> { it.box.right }.thenBy { it.box.top })
        } else {
            // Dividing top by 24 puts blocks whose tops share a 24 px band into one row, which is
            // then read left to right. Tops of 100 and 110 both map to 4.
            blocks.sortedWith(compareBy<Block> { it.box.top / 24 }.thenBy { it.box.left })
        }
    }

    sealed class Result {
        data class Ok(val blocks: List<Block>) : Result()
        data class Fail(val message: String) : Result()
    }
}
