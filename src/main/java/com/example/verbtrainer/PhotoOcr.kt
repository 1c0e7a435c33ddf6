/*
 * Loads a photo, runs on-device Japanese text recognition with ML Kit, and lets the user swipe
 * over the recognized fragments to build a text selection that can be inserted or opened in a
 * reader. The PhotoOcr object owns a single recognizer and does four jobs: it checks and downloads
 * the model through the Play services module-install client, decodes the image to a bounded size,
 * turns recognition results into Block, Line and Piece records in reading order, and rebuilds text
 * from them. PhotoOcrDialog runs these steps in order: load the photo, check the model, then
 * either recognize at once or wait for an explicit download before recognizing. It then flattens
 * the blocks into units, and the selection is a set of indices into that list. The same fit scale
 * and centering offsets map bitmap pixels to the panel, both for drawing boxes and for hit-testing
 * touches, and the user's zoom and pan are applied on top of that mapping.
 */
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
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * 写真から文字ブロックを読み取る（ML Kit Japanese・オンデバイス）。
 * モデルはGoogle Play開発サービス経由で取得する。
 */
object PhotoOcr {

    private const val TAG = "JCoreOcr"

    /** 読み込み時の長辺の上限。これより大きい画像は読み込み時に縮小される */
    const val OCR_LONG_SIDE = 2048

    /**
     * One recognizer client is shared by isModelReady, downloadModel and recognize. It is built
     * the first time any of them runs, and the module-install calls receive it as the API whose
     * model they check or install.
     */
    private val recognizer by lazy {
        TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
    }

    /** モデルが使える状態なら true・取得中/未取得なら false・確認に失敗したら null */
    suspend fun isModelReady(ctx: Context): Boolean? = runCatching {
        // Bridges the Task callbacks into the coroutine. A failed check resumes with null instead
        // of throwing, and runCatching also turns a thrown exception into null. The dialog
        // compares the result with false, so null is handled like true and recognition is
        // attempted anyway.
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
        // The continuation can be resumed from two places: the status listener when it reports a
        // terminal state, or the install task when the modules are already installed or the task
        // fails. Both paths go through finishInstall, so whichever comes first decides the result.
        suspendCancellableCoroutine<Boolean> { cont ->
            val client = ModuleInstall.getClient(ctx)
            // The listener is declared as a nullable var before it is assigned so that its own
            // lambda can pass itself to finishInstall for unregistering.
            var listener: InstallStatusListener? = null
            listener = InstallStatusListener { u ->
                u.progressInfo?.let {
                    // Reports a fraction when the total size is known and -1 otherwise. For
                    // example, 3,000,000 of 12,000,000 bytes gives 0.25. The dialog shows -1 as an
                    // indeterminate bar.
                    onProgress(
                        if (it.totalBytesToDownload > 0)
                            it.bytesDownloaded.toFloat() / it.totalBytesToDownload else -1f
                    )
                }
                // Only state 4 resolves true; states 3 and 5 resolve false. Every other state is
                // intermediate: the listener keeps waiting and the progress update above is its
                // only effect.
                when (u.installState) {
                    // 3=中止・4=完了・5=失敗
                    3, 4, 5 ->
                        finishInstall(listener, cont, client, u.installState == 4)
                    else -> Unit
                }
            }
            // Registers the listener through the request. On success the task only finishes the
            // wait if the modules were already installed. Otherwise the result comes later from
            // the listener.
            client.installModules(
                ModuleInstallRequest.newBuilder().addApi(recognizer).setListener(listener).build()
            ).addOnSuccessListener {
                if (it.areModulesAlreadyInstalled()) finishInstall(listener, cont, client, true)
            }.addOnFailureListener {
                Log.w(TAG, "install: $it")
                // A failed install request resolves false, and finishInstall unregisters the
                // listener that the request registered.
                finishInstall(listener, cont, client, false)
            }
        }
    }.getOrElse { Log.w(TAG, "install: $it"); false }

    /**
     * Unregisters the listener, then resumes only if the continuation is still active. A second
     * terminal signal, or one arriving after the coroutine was cancelled, is therefore ignored.
     * Resuming an already resumed continuation would throw IllegalStateException.
     */
    private fun finishInstall(
        listener: InstallStatusListener?, cont: CancellableContinuation<Boolean>,
        client: ModuleInstallClient, ok: Boolean
    ) {
        listener?.let { client.unregisterListener(it) }
        if (cont.isActive) cont.resume(ok)
    }

    /** 撮影結果の保存先（キャッシュ内・前回までの撮影ファイルは消す） */
    fun newCaptureFile(ctx: Context): File {
        // Creates the ocr folder under the cache directory if it is missing.
        val dir = File(ctx.cacheDir, "ocr").apply { mkdirs() }
        // Clears every earlier capture so only the newest shot stays in the cache. If the folder
        // cannot be listed, listFiles returns null and nothing is deleted. The returned file
        // itself is not created here.
        dir.listFiles()?.forEach { it.delete() }
        return File(dir, "shot_${System.currentTimeMillis()}.jpg")
    }

    /** URIから読み込み（高解像度はデコード時に縮小） */
    suspend fun load(ctx: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        // Decoding runs on the IO dispatcher. Any exception from either decode path is logged, and
        // load returns null, which the dialog shows as the could-not-open message.
        runCatching {
            val cr = ctx.contentResolver
            // On API 28 and above, ImageDecoder scales to an exact target size while decoding.
            // Older versions use BitmapFactory with a power-of-two sample size, which only
            // approximates the limit.
            if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, uri)) { d, info, _ ->
                    val w = info.size.width; val h = info.size.height
                    val long = maxOf(w, h)
                    if (long > OCR_LONG_SIDE) {
                        // Scales both sides by the same factor so the long side becomes exactly
                        // OCR_LONG_SIDE. For example, 4000x3000 gives s = 0.512 and a target of
                        // 2048x1536. coerceAtLeast(1) keeps an extreme strip such as 5000x1 from
                        // getting a zero height.
                        val s = OCR_LONG_SIDE / long.toFloat()
                        d.setTargetSize((w * s).toInt().coerceAtLeast(1),
                                        (h * s).toInt().coerceAtLeast(1))
                    }
                    // The software allocator keeps the pixels in regular memory rather than in a
                    // hardware bitmap, whose pixels cannot be accessed directly.
                    d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                }
            } else {
                var sample = 1
                // The first pass reads only the bounds. If that fails, outWidth and outHeight stay
                // negative, the loop below never runs and the sample size stays 1.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                // Doubles the sample size while halving again would still leave the long side at
                // or above the limit. For 8000 px, 8000/2 = 4000 passes and 8000/4 = 2000 stops,
                // so the sample is 2 and the result is 4000 px long. The long side can therefore
                // end up between 2048 and about 4095 px.
                while (maxOf(opts.outWidth, opts.outHeight) / (sample * 2) >= OCR_LONG_SIDE) sample *= 2
                // Opens a second stream because the bounds pass consumed the first one.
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
        // Rotation 0 means the bitmap is recognized as is, so every bounding box is in the
        // bitmap's own pixel coordinates. The dialog's fit mapping depends on this.
        suspendCancellableCoroutine<Result> { cont ->
            recognizer.process(InputImage.fromBitmap(bmp, 0))
                .addOnSuccessListener { r ->
                    Log.i(TAG, "ok ${bmp.width}x${bmp.height}: blocks=${r.textBlocks.size} text=\"${r.text.replace('\n','|').take(200)}\"")
                    // Blocks without a bounding box are dropped, because they could be neither
                    // drawn nor hit-tested.
                    val blocks = r.textBlocks.mapNotNull { b ->
                        val box = b.boundingBox ?: return@mapNotNull null
                        val lines = joinLines(b.lines.map { it.text })
                        // Each ML Kit line becomes a Line whose pieces are the units the user can
                        // select. Lines without a box are skipped.
                        val parsed = b.lines.mapNotNull { ln ->
                            val lb = ln.boundingBox ?: return@mapNotNull null
                            val pieces = mutableListOf<Piece>()
                            // Uses symbol-level pieces when an element has symbols with boxes, so
                            // the selection works per character. Otherwise the whole element is
                            // one piece. sep is true only on the first piece of every element
                            // after the first. It marks a word boundary that piecesText may turn
                            // into a space.
                            ln.elements.forEachIndexed { ei, el ->
                                val syms = el.symbols.mapNotNull {
                                    val sb = it.boundingBox ?: return@mapNotNull null
                                    val st = it.text
                                    // Blank symbols are skipped so that spaces never become
                                    // selectable pieces.
                                    if (st.isBlank()) null else sb to st
                                }
                                if (syms.isNotEmpty()) {
                                    syms.forEachIndexed { si, (sb, st) ->
                                        pieces += Piece(st, sb, sep = ei > 0 && si == 0)
                                    }
                                } else el.boundingBox?.let { pieces += Piece(el.text, it, sep = ei > 0) }
                            }
                            val text = ln.text.trim()
                            // Lines whose text is empty after trimming, or that yielded no pieces,
                            // are left out.
                            if (text.isEmpty() || pieces.isEmpty()) null else Line(text, lb, pieces)
                        }
                        // A block survives only if it has non-blank joined text and at least one
                        // parsed line.
                        if (lines.isBlank() || parsed.isEmpty()) return@mapNotNull null
                        // Treats a block as vertical text when it is more than 1.6 times taller
                        // than wide and every line is taller than wide. For example, a 100x170
                        // block passes, since 170 > 160. A single line without a box makes the
                        // block horizontal.
                        val vertical = box.height() > box.width() * 1.6f &&
                            b.lines.size >= 1 && b.lines.all { it.boundingBox?.let { r -> r.height() > r.width() } ?: false }
                        Block(lines, box, vertical, parsed)
                    }
                    // The list is sorted into reading order by order() before it is handed back.
                    cont.resume(Result.Ok(order(blocks)))
                }
                .addOnFailureListener { Log.w(TAG, "recognize: $it"); cont.resume(Result.Fail(it.message ?: "")) }
        }
    }.getOrElse { Result.Fail(it.message ?: "") }

    /**
     * box is in bitmap pixels. sep marks the first piece of a new element within its line.
     */
    data class Piece(val text: String, val box: Rect, val sep: Boolean)
    /**
     * text is the trimmed ML Kit line text, and box is the line's bounding box in bitmap pixels.
     */
    data class Line(val text: String, val box: Rect, val pieces: List<Piece>)

    /** 語句リストから文字列を復元する（区切りは CJK どうし以外で空白を挟む） */
    fun piecesText(pieces: List<Piece>): String = buildString {
        pieces.forEach {
            if (it.sep && isNotEmpty() && !(last().isCjk() && it.text.first().isCjk())) append(' ')
            append(it.text)
        }
    }

    /**
     * vertical comes from the aspect-ratio test in recognize, and order() uses it to choose the
     * sort.
     */
    data class Block(val text: String, val box: Rect, val vertical: Boolean, val lines: List<Line>)

    /** 行をつなぐ：CJK どうしは空白なし、それ以外は空白を挟む */
    fun joinLines(lines: List<String>): String = buildString {
        /**
         * Trims each line and skips empty ones, then joins with a space unless both sides of the
         * joint are CJK. For example, ["食べ", "ます"] gives "食べます", and ["eat", "食べる"] gives "eat
         * 食べる".
         */
        lines.map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            if (isNotEmpty() && !(last().isCjk() && it.first().isCjk())) append(' ')
            append(it)
        }
    }

    /**
     * Covers U+3000 to U+9FFF, which includes CJK punctuation, kana and the unified ideographs,
     * plus the fullwidth and halfwidth forms block.
     */
    private fun Char.isCjk(): Boolean =
        this in '\u3000'..'\u9FFF' || this in '\uFF00'..'\uFFEF'

    /** 縦書きの過半数なら「右→左の列順＋列内は上→下」、それ以外は上→下・左→右 */
    private fun order(blocks: List<Block>): List<Block> {
        val vertical = blocks.count { it.vertical }
        // Needs a strict majority: 2 vertical blocks out of 4 still sorts horizontally. An empty
        // list also takes the horizontal branch, since 0 > 0 is false.
        return if (vertical * 2 > blocks.size) {
            // Vertical columns are read from right to left by their right edge. Blocks with the
            // same right edge go from top to bottom.
            blocks.sortedWith(compareByDescending<Block> { it.box.right }.thenBy { it.box.top })
        } else {
            // Integer division puts tops into 24-pixel bands, so blocks at nearly the same height
            // are read from left to right. For example, tops 30 and 40 both fall in band 1 and
            // sort by left, while top 50 falls in band 2 and comes after them.
            blocks.sortedWith(compareBy<Block> { it.box.top / 24 }.thenBy { it.box.left })
        }
    }

    /**
     * recognize never throws to its caller. Every error path ends in Fail.
     */
    sealed class Result {
        data class Ok(val blocks: List<Block>) : Result()
        data class Fail(val message: String) : Result()
    }
}

private const val OCR_MARK_PAD_X_DP = 1

private const val OCR_MARK_PAD_Y_DP = 6

private const val OCR_MARK_STEP_DP = 3

/**
 * Upper bound for the pinch zoom. The gesture code keeps the lower bound at 1, so the photo never
 * shrinks below its fitted size.
 */
private const val OCR_ZOOM_MAX = 6f

/**
 * Fixed height of the selected-text box. Long results scroll inside it instead of pushing the
 * photo panel smaller.
 */
private val OCR_TEXT_BOX_H = 112.dp

/**
 * Fill for marked pieces, drawn at half alpha over the photo.
 */
private val OCR_MARK_FILL = Color(0xFFFFD54F)

private val OCR_MARK_EDGE = Color(0xFFF9A825)

/**
 * Full-screen dialog that walks through load, model check, optional download and recognition, and
 * then lets the user mark pieces with one finger or zoom and pan with two. All state is keyed on
 * uri, so opening a different photo starts again from empty state with busy set. The selected text
 * is rebuilt from the selected indices on every recomposition and is what the Insert and Read
 * buttons pass on.
 */
@Composable
fun PhotoOcrDialog(
    uri: Uri,
    onInsert: (String) -> Unit,
    onClose: () -> Unit,
    /** Открыть выделенный фрагмент в режиме «Читать».
     *  null — кнопка не нужна. */
    onOpenReader: ((String) -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val st = LocalMenuStyle.current
    var bitmap by remember(uri) { mutableStateOf<Bitmap?>(null) }
    var blocks by remember(uri) { mutableStateOf<List<PhotoOcr.Block>>(emptyList()) }
    // These indices point into units, so they are only meaningful for the current blocks. runOcr
    // clears them whenever blocks are replaced.
    var selected by remember(uri) { mutableStateOf<Set<Int>>(emptySet()) } // индексы выбранных юнитов
    var status by remember(uri) { mutableStateOf<String?>(null) }
    var busy by remember(uri) { mutableStateOf(true) }            // загрузка фото / распознавание
    var needModel by remember(uri) { mutableStateOf(false) }      // модель ещё не скачана — нужно явное нажатие
    var dlProgress by remember(uri) { mutableStateOf<Float?>(null) } // null — не скачиваем; ≥0 — доля скачанного (−1 — готовим)
    val msgNoImage = tr("Could not open the photo.", "Не удалось открыть фото.")
    val msgFail = tr(
        "Recognition failed. On first use the model downloads via Google Play – check the network.",
        "Не удалось распознать. При первом запуске модель качается через Google Play – проверьте сеть."
    )
    val msgEmpty = tr("No text found. Try closer and with better light.", "Текст не найден. Снимите ближе и при хорошем свете.")
    val scope = rememberCoroutineScope()
    val msgDlFail = tr(
        "Download failed. Check the network and Google Play, then try again.",
        "Не удалось скачать. Проверьте сеть и Google Play и попробуйте ещё раз."
    )

    // Sets busy while recognizing. On success it replaces the blocks, clears the selection and
    // shows the empty message if nothing was found. On failure it keeps the previous blocks and
    // only sets the failure message.
    suspend fun runOcr(bmp: Bitmap) {
        busy = true
        when (val r = PhotoOcr.recognize(bmp)) {
            is PhotoOcr.Result.Ok -> {
                blocks = r.blocks
                selected = emptySet()
                status = if (r.blocks.isEmpty()) msgEmpty else null
            }
            is PhotoOcr.Result.Fail -> status = msgFail
        }
        busy = false
    }

    fun startDownload() {
        // Does nothing until the photo has loaded, because recognition after the download needs
        // the bitmap.
        val bmp = bitmap ?: return
        status = null
        // Starts at -1 so an indeterminate bar appears before the first progress report arrives. A
        // non-null value also disables the Download button.
        dlProgress = -1f
        // Launched in the composition's scope, so closing the dialog cancels the wait for the
        // download.
        scope.launch {
            val ok = PhotoOcr.downloadModel(ctx) { dlProgress = it }
            dlProgress = null
            // After a successful download the same bitmap is recognized right away. A failure
            // leaves needModel set so the user can try again.
            if (ok) {
                needModel = false
                runOcr(bmp)
            } else {
                status = msgDlFail
            }
        }
    }

    // Runs once per uri: decode the photo, stop with a message if that fails, then check the
    // model.
    LaunchedEffect(uri) {
        val bmp = PhotoOcr.load(ctx, uri)
        if (bmp == null) {
            status = msgNoImage
            busy = false
            return@LaunchedEffect
        }
        bitmap = bmp
        // Модель качаем только по явному нажатию «Скачать».
        if (PhotoOcr.isModelReady(ctx) != false) {
            runOcr(bmp)
        } else {
            needModel = true
            busy = false
        }
    }

    // Плоские юниты → индекс = позиция в списке (блок/строка/фрагмент).
    val units = remember(blocks) {
        // Flattens block, line and piece in reading order. A unit's index is its position here,
        // and that index is what the selection stores. The list is rebuilt only when blocks
        // change.
        buildList {
            blocks.forEachIndexed { bi, block ->
                block.lines.forEachIndexed { li, line ->
                    line.pieces.forEach { piece ->
                        add(OcrUnit(bi, li, piece))
                    }
                }
            }
        }
    }
    // То же выделение строкой — по блокам и строкам.
    val selectedText =
        units.withIndex().filter { it.index in selected }.map { it.value }
            .groupBy { it.block }.values.joinToString("\n") { byLine ->
                PhotoOcr.joinLines(byLine.groupBy { it.line }.values.map { pieces ->
                    PhotoOcr.piecesText(pieces.map { it.piece })
                })
            }

    // Зум/сдвиг фото — прямой transform, без анимации.
    var zoom by remember(uri) { mutableStateOf(1f) }
    // Translation in panel pixels, applied after scaling from the top-left corner. clampPan keeps
    // it within range.
    var transOffset by remember(uri) { mutableStateOf(Offset.Zero) }

    // Platform default width is turned off so the dialog fills the screen, and system bars are
    // handled by the insets padding below.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(st.screenBg)
                .keepAwakeOnTouch()
                .windowInsetsPadding(WindowInsets.systemBars)
        ) {
            // ── Верхняя панель ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    tr("Text from photo", "Текст с фото"),
                    color = st.textPrimary, fontSize = 17.sp,
                    modifier = Modifier.weight(1f).padding(start = 4.dp)
                )
                // Shown only while the photo is zoomed. Tapping it resets both zoom and pan
                // together, so no translation is left over at zoom 1.
                if (zoom > 1.01f) {
                    // Кнопка «1:1» видна только пока фото увеличено; тап — сброс зума и сдвига.
                    Text(
                        "1:1",
                        color = st.accent, fontSize = 13.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { zoom = 1f; transOffset = Offset.Zero }
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                    )
                }
                if (blocks.isNotEmpty()) {
                    // True only when every unit is selected. With no units it is false, so the
                    // button reads All.
                    val allOn = units.isNotEmpty() && selected.size == units.size
                    Text(
                        if (allOn) tr("None", "Снять всё") else tr("All", "Выбрать всё"),
                        color = st.accent, fontSize = 13.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { selected = if (allOn) emptySet() else units.indices.toSet() }
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onClose() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = AppIcons.closeTb,
                        contentDescription = tr("Close", "Закрыть"),
                        tint = st.textSecondary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }

            // ── Фото с наложенными боксами ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 8.dp)
                    .clipToBounds(),
                contentAlignment = Alignment.Center
            ) {
                // The photo, overlays and gesture handling appear only after the bitmap has
                // loaded.
                bitmap?.let { bmp ->
                    val bi = remember(bmp) { bmp.asImageBitmap() }
                    // Размер области вывода — нужен, чтобы держать фото в пределах панели.
                    var panelSize by remember { mutableStateOf(IntSize.Zero) }

                    // Пан ограничен интервалом [w·(1−zoom), 0]: край фото не уезжает внутрь панели.
                    fun clampPan(o: Offset, z: Float): Offset {
                        // For example, with a panel 1000 px wide at zoom 2, minX is -1000, so x
                        // stays in [-1000, 0] and the 2000-px-wide scaled content always covers
                        // the panel. At zoom 1 both limits are 0, so the pan is forced to zero.
                        val w = panelSize.width.toFloat()
                        val minX = w * (1f - z)
                        val minY = panelSize.height * (1f - z)
                        return Offset(o.x.coerceIn(minX, 0f), o.y.coerceIn(minY, 0f))
                    }

                    // Вписывание bitmap в область с сохранением пропорций (ContentScale.Fit) — как
                    // раскладывает сам Image; по этим же числам считаем координаты касаний и боксов.
                    val fit =
                        if (panelSize.width == 0) 0f
                        else minOf(panelSize.width.toFloat() / bmp.width, panelSize.height.toFloat() / bmp.height)
                    // Centers the fitted bitmap. For example, a 1080x1500 panel and a 2048x1536
                    // bitmap give fit = min(0.527, 0.977) = 0.527. The drawn size is then about
                    // 1080x810, so offX = 0 and offY is about 345.
                    val offX = (panelSize.width - bmp.width * fit) / 2f
                    val offY = (panelSize.height - bmp.height * fit) / 2f
                    // Жест: один палец — тянет выделение слов, два — увеличивает фото
                    // (pinch) и сдвигает его.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .onSizeChanged { panelSize = it }
                            .pointerInput(units, fit, offX, offY) {
                                // Точка панели → индекс юнита под ней (с учётом пана/зума и вписывания).
                                val hitAt = { pos: Offset ->
                                    if (fit <= 0f) null
                                    else {
                                        // Inverts the drawing transform in reverse order: remove
                                        // the pan, divide by zoom, remove the centering offset,
                                        // divide by fit. The result is a bitmap pixel. With zoom
                                        // 1, no pan, offY 345 and fit 0.527, a touch at (527, 450)
                                        // maps to about (1000, 199). The current zoom and pan are
                                        // read at call time.
                                        val x = ((pos.x - transOffset.x) / zoom - offX) / fit
                                        val y = ((pos.y - transOffset.y) / zoom - offY) / fit
                                        // If piece boxes overlap, the first unit in reading order
                                        // wins.
                                        units.indexOfFirst { it.piece?.box?.contains(x.toInt(), y.toInt()) == true }
                                            .takeIf { it >= 0 }
                                    }
                                }
                                awaitEachGesture {
                                    // requireUnconsumed is false so a gesture still starts even if
                                    // another handler has already consumed the down event.
                                    val down = awaitFirstDown(requireUnconsumed = false)
                                    val first = hitAt(down.position)
                                    // Начали на отмеченном — стираем, иначе отмечаем.
                                    val erase = first != null && first in selected
                                    if (first != null) selected = if (erase) selected - first else selected + first
                                    var twoFingers = false
                                    // Runs until every pointer is lifted. Once a second finger has
                                    // appeared, the gesture stays in zoom mode, so lifting one
                                    // finger does not start marking text.
                                    while (true) {
                                        val event = awaitPointerEvent()
                                        val pressed = event.changes.filter { it.pressed }
                                        if (pressed.isEmpty()) break
                                        if (pressed.size > 1) twoFingers = true
                                        if (twoFingers) {
                                            val old = zoom
                                            // Multiplies by this event's pinch factor and clamps
                                            // the result to the range 1 to OCR_ZOOM_MAX.
                                            val new = (old * event.calculateZoom()).coerceIn(1f, OCR_ZOOM_MAX)
                                            val centroid = event.calculateCentroid()
                                            val pan = event.calculatePan()
                                            // Держим центроид на месте: пальцы остаются над той же точкой фото.
                                            val t = transOffset
                                            // Keeps the content point under the centroid fixed
                                            // while scaling, then adds the pan. For example,
                                            // centroid 500, offset 0, zoom going from 1 to 2 and
                                            // no pan give 500 - 500*2 = -500. The content point
                                            // 500 then lands at -500 + 500*2 = 500, still under
                                            // the fingers. clampPan then pulls the result back
                                            // within range.
                                            transOffset = clampPan(
                                                Offset(
                                                    centroid.x - (centroid.x - t.x) * (new / old) + pan.x,
                                                    centroid.y - (centroid.y - t.y) * (new / old) + pan.y
                                                ),
                                                new
                                            )
                                            zoom = new
                                            // Only moved changes are consumed.
                                            event.changes.forEach {
                                                if (it.positionChanged()) it.consume()
                                            }
                                        } else {
                                            // Each move marks or erases the piece under the
                                            // finger. Because selected is a set, passing over the
                                            // same piece again changes nothing.
                                            hitAt(pressed[0].position)?.let { i ->
                                                selected = if (erase) selected - i else selected + i
                                            }
                                        }
                                    }
                                }
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // transformOrigin(0,0): масштаб от левого-верхнего угла, в тех же
                        // координатах, что offX/offY.
                        Box(
                            modifier = Modifier.fillMaxSize().graphicsLayer {
                                // Scaling and translating the whole layer moves the image and its
                                // overlays together, which is the same transform hitAt undoes.
                                scaleX = zoom; scaleY = zoom
                                translationX = transOffset.x; translationY = transOffset.y
                                transformOrigin = TransformOrigin(0f, 0f)
                            },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // ContentScale.Fit lays out the image with the same fit and centering
                            // that the Canvas and hitAt compute by hand.
                            Image(
                                bitmap = bi,
                                contentDescription = null,
                                contentScale = ContentScale.Fit,
                                modifier = Modifier.fillMaxSize()
                            )
                            // Боксы поверх изображения — по тем же offX/offY/fit, что и жесты
                            // (точки боксов в пикселях изображения).
                            Canvas(Modifier.fillMaxSize()) {
                                // Nothing is drawn until the panel size is known.
                                if (fit <= 0f) return@Canvas
                                // Dividing by zoom cancels the layer's scaling, so outlines and
                                // corners stay about 1 dp and 2 dp on screen at any zoom.
                                val stroke = 1.dp.toPx() / zoom
                                val radius = 2.dp.toPx() / zoom
                                val corner = CornerRadius(radius, radius)

                                // Block outlines are faint and line outlines brighter, so lines
                                // stand out inside their block.
                                blocks.forEach { dBlock ->
                                    drawRoundRect(
                                        Color.White.copy(alpha = 0.35f),
                                        topLeft = Offset(offX + dBlock.box.left * fit, offY + dBlock.box.top * fit),
                                        size = Size(dBlock.box.width() * fit, dBlock.box.height() * fit),
                                        cornerRadius = corner,
                                        style = Stroke(stroke)
                                    )
                                    dBlock.lines.forEach { line ->
                                        drawRoundRect(
                                            Color.White.copy(alpha = 0.75f),
                                            topLeft = Offset(offX + line.box.left * fit, offY + line.box.top * fit),
                                            size = Size(line.box.width() * fit, line.box.height() * fit),
                                            cornerRadius = corner,
                                            style = Stroke(stroke)
                                        )
                                    }
                                }
                                // Отмеченное — полупрозрачная заливка по боксу фрагмента,
                                // расширенная на полпикселя экрана с каждой стороны.
                                val half = 0.5f / zoom
                                // Indices with no matching unit are skipped through getOrNull.
                                for (i in selected) {
                                    val box = units.getOrNull(i)?.piece?.box ?: continue
                                    drawRect(
                                        OCR_MARK_FILL.copy(alpha = 0.5f),
                                        topLeft = Offset(offX + box.left * fit - half, offY + box.top * fit - half),
                                        size = Size(box.width() * fit + 2f * half, box.height() * fit + 2f * half)
                                    )
                                }
                            }
                        }
                    }
                }
                // The spinner sits centered over the photo area while the photo loads or
                // recognition runs.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = st.accent,
                        strokeWidth = 2.dp
                    )
                }
            }

            // ── Статус / действие + выдернутый текст ──
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(st.card)
                    .padding(12.dp)
            ) {
                // At most one message is shown at a time; each step overwrites status.
                status?.let { ErrorLine(it, modifier = Modifier.padding(bottom = 8.dp)) }

                if (needModel) {
                    Text(
                        tr(
                            "Recognition needs the Japanese text model. It downloads once via Google Play and stays on the phone.",
                            "Для распознавания нужна модель японского текста. Она скачивается один раз через Google Play и остаётся на телефоне."
                        ),
                        color = st.textPrimary, fontSize = 13.sp, lineHeight = 18.sp
                    )
                    // With null no bar is shown. With -1 the bar is indeterminate and the text
                    // says the download is being prepared. Otherwise the text shows whole percent,
                    // for example 0.25 gives 25%.
                    dlProgress?.let { p ->
                        if (p >= 0f) {
                            LinearProgressIndicator(
                                progress = { p },
                                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                                color = st.accent
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                                color = st.accent
                            )
                        }
                        Text(
                            if (p >= 0f) tr("Downloading… ", "Скачиваю… ") + (p * 100).toInt() + "%"
                            else tr("Preparing download…", "Готовлю загрузку…"),
                            color = st.textSecondary, fontSize = 11.sp,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }

                // The match list, help text and text box appear only after recognition has
                // produced at least one block.
                if (blocks.isNotEmpty()) {
                    // Совпадения со знаками ищем по каждой строке ML Kit и по каждому блоку целиком.
                    val probes = remember(blocks) {
                        // Each block contributes every line on its own plus the whole block
                        // joined, so a two-line block gives three probes.
                        blocks.flatMap { b ->
                            b.lines.map { it.text } + PhotoOcr.joinLines(b.lines.map { it.text })
                        }
                    }
                    SignMatchesBlock(probes, Modifier.padding(bottom = 8.dp))

                    Text(
                        tr(
                            "Swipe over the text to mark it; start on a marked part to erase. Two fingers – zoom and move. Reads Japanese and Latin script; Cyrillic is not supported.",
                            "Проведите пальцем по нужному тексту – выделится то, что под пальцем; начните с выделенного – сотрёте. Двумя пальцами – зум и сдвиг. Читает японский и латиницу; кириллицу не читает."
                        ),
                        color = st.textSecondary, fontSize = 11.sp, lineHeight = 14.sp
                    )

                    // Выдернутый из фото текст — крупно и во всю ширину, чтобы
                    // прочитать и проверить, что распознало правильно, ПЕРЕД вставкой.
                    // Фиксированная высота + внутренний скролл — фото не прячется,
                    // даже если распознали длинный абзац.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp)
                            .height(OCR_TEXT_BOX_H)
                            .clip(RoundedCornerShape(8.dp))
                            .border(1.dp, st.border, RoundedCornerShape(8.dp))
                            .verticalScroll(rememberScrollState())
                            .padding(10.dp)
                    ) {
                        // Shows a placeholder in the secondary color while nothing is selected.
                        Text(
                            text = selectedText.ifEmpty { tr("Nothing selected", "Ничего не выбрано") },
                            color = if (selectedText.isEmpty()) st.textSecondary else st.textPrimary,
                            fontSize = 15.sp, lineHeight = 22.sp
                        )
                    }
                }

                // ── Нижние кнопки ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        tr("Cancel", "Отмена"),
                        color = st.textSecondary, fontSize = 14.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onClose() }
                            .padding(horizontal = 14.dp, vertical = 10.dp)
                    )
                    // «Читать» — только когда модель уже готова; без выделенного
                    // текста кнопка неактивна.
                    if (onOpenReader != null && !needModel) {
                        // Read is disabled while the selection is blank. Its color and border
                        // switch to the inactive style to show this.
                        val noText = selectedText.isBlank()
                        Text(
                            tr("Read", "Читать"),
                            color = if (noText) st.textSecondary else st.accent, fontSize = 14.sp,
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, if (noText) st.border else st.accent, RoundedCornerShape(8.dp))
                                .clickable(enabled = !noText) { onOpenReader(selectedText) }
                                .padding(horizontal = 14.dp, vertical = 9.dp)
                        )
                    }
                    // Вид кнопки действия меняется с состоянием: «Скачать» → «Вставить».
                    val actionEnabled = if (needModel) dlProgress == null else selectedText.isNotBlank()
                    // While the model is missing this button is Download, enabled only when no
                    // download is running. Otherwise it is Insert, enabled only for a non-blank
                    // selection.
                    Text(
                        if (needModel) tr("Download", "Скачать") else tr("Insert", "Вставить"),
                        color = if (actionEnabled) Color.White else st.textSecondary, fontSize = 14.sp,
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (actionEnabled) st.accent else st.border)
                            .clickable(enabled = actionEnabled) {
                                // Insert passes selectedText as built for this recomposition:
                                // blocks separated by newlines and pieces joined by piecesText and
                                // joinLines.
                                if (needModel) startDownload() else onInsert(selectedText)
                            }
                            .padding(horizontal = 18.dp, vertical = 10.dp)
                    )
                }
            }
        }
    }
}
