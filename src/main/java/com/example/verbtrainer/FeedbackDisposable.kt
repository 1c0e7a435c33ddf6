package com.example.verbtrainer

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** When leaving without sending, saves the current draft and cleans up its picked images. */
class FeedbackDisposable(val ctx: Context, val sent: MutableState<Boolean>,
                                 val curDraft: State<Feedback.Draft>) : DisposableEffectResult {
    override fun dispose() {
        // Both steps check sent, so after a send nothing is saved or cleaned.
        if (!sent.value) Feedback.saveDraft(ctx, curDraft.value)
        if (!sent.value) Feedback.cleanPicks(ctx, curDraft.value.images)
    }
}
