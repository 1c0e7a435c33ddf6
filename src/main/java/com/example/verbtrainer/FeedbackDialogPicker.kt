package com.example.verbtrainer

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Prepares up to [room] picked images one by one, adds their file paths to
 * [images], then clears the picking flag. */
internal class FeedbackDialogPicker(val uris: List<Uri>, val room: Int, val ctx: Context,
    val images: SnapshotStateList<String>,
    val picking: MutableState<Boolean>,
) { suspend operator fun invoke() {
    // URIs past room are dropped, and a null from prepareImage skips that URI, so fewer paths may
    // be added.
    for (u in uris.take(room)) Feedback.prepareImage(ctx, u)?.let { images.add(it.absolutePath) }
    // Cleared only after the loop finishes.
    picking.value = false
} }
