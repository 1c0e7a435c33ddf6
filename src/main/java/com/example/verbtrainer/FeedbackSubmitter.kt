package com.example.verbtrainer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Submits the feedback; keeps the draft when the result is [Feedback.Result.FULL],
 * then reports the result on the main thread. */
internal class FeedbackSubmitter(
    val ctx: Context,
    val kind: Feedback.Kind,
    val payload: Feedback.Draft,
    val map: Map<String, String>,
    val token: String,
    val onResult: (Feedback.Result) -> Unit,
) { suspend operator fun invoke() {
    val r = Feedback.submit(ctx, kind, payload.text, payload.contact, map, token, payload.images)
        // The draft is saved only on FULL; other results leave it alone.
        if (r == Feedback.Result.FULL) Feedback.saveDraft(ctx, payload)
        // onResult runs on the main thread, whatever thread submit finished on.
        withContext(Dispatchers.Main) { onResult(r) }
} }
