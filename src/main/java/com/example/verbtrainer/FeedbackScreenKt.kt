package com.example.verbtrainer

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.text.take
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun feedbackKindOf(state: MutableState<Feedback.Kind>): Feedback.Kind = state.component1()

private fun textFieldValueOf(state: MutableState<TextFieldValue>): TextFieldValue = state.component1()

// Caps the text at 4000 characters and puts the cursor at its end.
private fun setFeedbackText(
    state: MutableState<TextFieldValue>,
    newText: String,
) {
    // A 5000-character paste keeps its first 4000 characters and puts the cursor at 4000.
    val clamped = newText.take(4000)
    setTextFieldValue(state, TextFieldValue(text = clamped, selection = TextRange(clamped.length)))
}

private fun subjectTextOf(state: MutableState<String>): String = state.component1()

private fun isBusy(state: MutableState<Boolean>): Boolean = state.component1()

private fun setBusy(
    state: MutableState<Boolean>,
    busy: Boolean,
) {
    // Calling the state's setter stores the new value.
    state.component2().invoke(busy)
}

private fun messageTextOf(state: MutableState<String>): String = state.component1()

private fun isSending(state: MutableState<Boolean>): Boolean = state.component1()

private fun setSending(
    state: MutableState<Boolean>,
    sending: Boolean,
) {
    state.component2().invoke(sending)
}

private fun contactTextOf(state: MutableState<String>): String = state.component1()

private fun isPicking(state: MutableState<Boolean>): Boolean = state.component1()

private fun setPicking(
    state: MutableState<Boolean>,
    picking: Boolean,
) {
    state.component2().invoke(picking)
}

private fun isUploading(state: MutableState<Boolean>): Boolean = state.component1()

private fun setUploading(
    state: MutableState<Boolean>,
    uploading: Boolean,
) {
    state.component2().invoke(uploading)
}

// At most 3 attachments in total; only the free slots are handed to the picker job.
private fun onPickedUris(
    uris: List<Uri>,
    addedAttachments: SnapshotStateList<Attachment>,
    scope: CoroutineScope,
    uploading: MutableState<Boolean>,
    context: Context,
) {
    // Free slots are counted from what is already attached, e.g. 1 attachment leaves 2. The value
    // goes to zero or below once 3 or more are attached.
    val remaining = 3 - addedAttachments.size
    // An empty pick or a full list returns early, so no job starts and the busy flag is left
    // unchanged.
    if (uris.isEmpty() || remaining <= 0) return
    // The flag is raised before the job is launched.
    setSending(uploading, true)
    scope.launch(block = pickerJob(uris, remaining, context, addedAttachments, uploading))
}
