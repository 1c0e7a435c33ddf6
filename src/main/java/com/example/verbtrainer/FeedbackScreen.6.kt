/*
 * Builds parts of the feedback form: the body of a feedback-kind chip, a submit helper and focus
 * handlers for the message and contact fields. The chip body tints its icon and label with the
 * colors' foreground when selected, and with the style's secondary text color otherwise.
 * Submitting first reads the selected kind from shared state. It then raises the sending flag and
 * hands the message, contact, screenshots and attachments to the view model, then raises the sent
 * flag and dismisses. Each focus handler copies a field's focus flag into the handwriting input
 * state it is given.
 */
package com.example.verbtrainer

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fills the whole chip with a centered column: a 14 dp icon, a 2 dp gap, then a 9 sp centered
 * label whose 10 sp line height keeps wrapped labels compact.
 */
@Composable
private fun kindChipContent(
    kind: Feedback.Kind,
    selected: Boolean,
    colors: FbColors,
    style: MenuStyle,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        val icon = kind.icon
        // Selection changes only tint and weight, never sizes, so a chip keeps the same layout
        // when toggled.
        val tint = if (selected) colors.fg else style.textSecondary
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = tint,
        )
        Spacer(modifier = Modifier.height(2.dp))
        val label = kind.label
        // A null weight leaves the Text default weight in place for unselected chips.
        val weight = if (selected) FontWeight.SemiBold else null
        val labelColor = if (selected) colors.fg else style.textSecondary
        Text(
            text = label,
            fontSize = 9.sp,
            lineHeight = 10.sp,
            fontWeight = weight,
            color = labelColor,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Sends the form's content and updates the dialog flags; every state object comes from the caller,
 * so these writes are seen by whoever owns them.
 */
private fun submitFeedback(
    message: String,
    shots: SnapshotStateList<String>,
    model: QuizViewModel,
    attachments: LinkedHashMap<String, String>,
    dismiss: () -> Unit,
    selectedKind: MutableState<Feedback.Kind?>,
    sentState: MutableState<Boolean>,
    contactState: MutableState<String>,
    sendingState: MutableState<Boolean>,
    context: Context,
    onResult: (String) -> Unit,
) {
    // With no kind chosen the function returns before touching any flag, so nothing is sent and
    // the dialog stays open.
    val kind = selectedKind.value ?: return
    sendingState.value = true
    // toList copies the screenshot state list, so later edits to shots do not change the list
    // already handed over; onResult is passed through unchanged.
    model.sendFeedback(
        context = context,
        kind = kind,
        message = message,
        contact = contactState.value,
        screenshots = shots.toList(),
        attachments = attachments,
        onResult = onResult,
    )
    // Sent is set and the dialog dismissed as soon as sendFeedback returns; this function itself
    // does not wait for onResult.
    sentState.value = true
    dismiss()
}

/**
 * Mirrors the message field's focus into the handwriting state, so losing focus sets isFocused
 * back to false.
 */
private fun onMessageFocus(
    handwritingState: HandwritingInputState,
    focusState: FocusState,
) {
    handwritingState.isFocused = focusState.isFocused
}

/**
 * Same mirroring for the contact field.
 */
private fun onContactFocus(
    handwritingState: HandwritingInputState,
    focusState: FocusState,
) {
    handwritingState.isFocused = focusState.isFocused
}
