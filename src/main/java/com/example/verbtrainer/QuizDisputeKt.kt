package com.example.verbtrainer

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
    vm.setDisputeRequest(QuizViewModel.DisputeRequest(entry, path))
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
