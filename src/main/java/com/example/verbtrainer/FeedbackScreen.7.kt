/*
 * Event handlers and placeholder texts for a feedback form in Compose. Each handler writes its
 * result into a state holder that the caller passes in, so the screen recomposes from those
 * holders. The area and description text is capped at 4000 characters, and the contact text at
 * 200.
 */
package com.example.verbtrainer

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun onKindClick(kind: Feedback.Kind, kindState: MutableState<Feedback.Kind>) {
    kindState.value = kind
}

private fun onAreasChange(
    descriptionState: MutableState<TextFieldValue>,
    requester: FocusRequester,
    nt: String,
) {
    // The text is capped before parsing, so the cursor position is computed on the text that is
    // stored.
    val s = nt.take(4000)
    // Put the cursor right after the area prefix, at the start of the free text.
    val cursor = s.length - fbParseAreas(s).second.length
    descriptionState.value = TextFieldValue(s, TextRange(cursor.coerceIn(0, s.length)))
    // The field may not be attached yet; a failed focus request is ignored.
    runCatching { requester.requestFocus() }
}

private fun onDescriptionChange(descriptionState: MutableState<TextFieldValue>, v: TextFieldValue) {
    // An over-long value is cut to 4000 characters with the cursor at the end, so a 4005-character
    // paste keeps its first 4000. Otherwise the value is kept as given, along with its selection.
    descriptionState.value =
        if (v.text.length > 4000) TextFieldValue(v.text.take(4000), TextRange(4000)) else v
}

@Composable
private fun descriptionPlaceholder(color: Color) =
    Text(
        tr(
            "What happened or what you would like to see. If it is a bug – where and after what.",
            "Что случилось или что хотелось бы видеть. Если ошибка – где и после чего.",
        ),
        color = color,
        fontSize = 15.sp,
    )

private fun onAttachmentSelect(s: String, selectedState: MutableState<String>) {
    selectedState.value = s
}

// Removes the attachment and moves the pending one, if any, to the front of the list.
private fun onAttachmentRemove(
    list: SnapshotStateList<String>,
    s: String,
    pendingState: MutableState<String?>,
) {
    // Only the first matching entry is removed; the pending entry is still inserted even if s was
    // absent.
    list.remove(s)
    val pending = pendingState.value
    if (pending != null) {
        list.add(0, pending)
        // The pending entry is cleared so that a later removal does not insert it a second time.
        pendingState.value = null
    }
}

private fun onContactChange(contactState: MutableState<String>, it: String) {
    // Input longer than 200 characters is silently cut.
    contactState.value = it.take(200)
}

@Composable
private fun contactPlaceholder(color: Color) =
    Text(
        tr("email or Telegram", "почта или Telegram"),
        color = color,
        fontSize = 15.sp,
    )
