package com.example.verbtrainer
import android.graphics.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Downscaled preview of the saved shot, for the report sheet. */
suspend fun shotThumbnail(path: String, px: Int): ImageBitmap? = Feedback.thumb(path, px)

/** Submits the dispute report, then updates the entry and shows the matching tip on the main
 * thread. */
suspend fun submitDispute(
    ctx: Context,
    body: String,
    meta: Map<String, String>,
    token: String,
    images: List<String>,
    vm: QuizViewModel,
    entry: TestLogEntry,
    tip: (String) -> Unit,
    sentMsg: String,
    queuedMsg: String,
    rejectedMsg: String,
    fullMsg: String,
) {
    val result = Feedback.submit(ctx, Feedback.Kind.DISPUTE, body, "", meta, token, images)
    withContext(Dispatchers.Main) {
        // A full queue or a rejected report won't be delivered, so the entry is marked back.
        if (result == Feedback.Result.FULL || result == Feedback.Result.REJECTED)
            vm.markDisputed(entry, false)
        // As an expression this when must cover every result, so a new result kind needs a message
        // here.
        tip(
            when (result) {
                Feedback.Result.SENT -> sentMsg
                Feedback.Result.QUEUED -> queuedMsg
                Feedback.Result.REJECTED -> rejectedMsg
                Feedback.Result.FULL -> fullMsg
            },
        )
    }
}

/** Saves the captured bitmap and returns its path, or null if it could not be saved. */
private fun saveShotPath(ctx: Context, bitmap: Bitmap): String? =
    Feedback.saveShot(ctx, bitmap)?.absolutePath

/** The flag tap: captures the window around the flag, saves the shot and opens the dispute
 * request. */
suspend fun flagDispute(
    view: View,
    ring: Int,
    ringPx: Float,
    vm: QuizViewModel,
    entry: TestLogEntry,
    center: MutableState<Offset>,
    ctx: Context,
    busy: MutableState<Boolean>,
) {
    val bitmap = captureWindow(view, center.value, ring, ringPx)
    // A failed capture still opens the request, just without a shot.
    // The save runs on the IO dispatcher.
    val path = bitmap?.let { withContext(Dispatchers.IO) { saveShotPath(ctx, it) } }
    // The path is null when capture or save failed.
    vm.disputeRequest = QuizViewModel.DisputeRequest(entry, path)
    // Cleared only after the request is set, so busy spans capture and save.
    busy.value = false
}

/** Deletes the temp shot when the report sheet closes, unless the report was sent. */
@Composable
fun DisputeCleanup(req: QuizViewModel.DisputeRequest, sent: MutableState<Boolean>) {
    // Keyed on req, so a new request disposes the old effect and deletes the previous shot unless
    // sent.
    DisposableEffect(req) {
        onDispose {
            // sent is read at close time; runCatching keeps a failed delete from throwing out of
            // dispose.
            if (!sent.value) runCatching { req.shotPath?.let(::File)?.delete() }
        }
    }
}

/**
 * Captures the window around [center]: a square reaching [ring] × [ringPx] pixels to each side,
 * clipped to the window. Null when the window has no size yet or drawing fails.
 */
fun captureWindow(view: View, center: Offset, ring: Int, ringPx: Float): Bitmap? = runCatching {
    val root = view.rootView
    val full = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(full))
    val half = (ring * ringPx).toInt()
    val left = (center.x.toInt() - half).coerceIn(0, root.width - 1)
    val top = (center.y.toInt() - half).coerceIn(0, root.height - 1)
    val right = (center.x.toInt() + half).coerceIn(left + 1, root.width)
    val bottom = (center.y.toInt() + half).coerceIn(top + 1, root.height)
    Bitmap.createBitmap(full, left, top, right - left, bottom - top)
}.getOrNull()

/**
 * The dispute flag under a checked quiz card: a tap captures the window around it and opens the
 * dispute request for the newest log entry of [section]; a disputed entry shows the flag tinted.
 */
@Composable
fun QuizDisputeFlag(vm: QuizViewModel, section: Int, modifier: Modifier = Modifier) {
    val entry = vm.testLogOf(section).firstOrNull() ?: return
    val view = LocalView.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val center = remember { mutableStateOf(Offset.Zero) }
    val ringPx = with(LocalDensity.current) { 24.dp.toPx() }
    val disputed = vm.isDisputed(entry)
    Icon(
        Icons.Filled.Flag,
        contentDescription = tr("Dispute", "Оспорить"),
        tint = if (disputed) Color(0xFFE0796F) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        modifier = modifier
            .padding(6.dp)
            .size(20.dp)
            .onGloballyPositioned { center.value = it.boundsInRoot().center }
            .clickable(enabled = !busy.value && !disputed) {
                busy.value = true
                scope.launch { flagDispute(view, 4, ringPx, vm, entry, center, ctx, busy) }
            },
    )
}
