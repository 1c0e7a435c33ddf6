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

// Body of the feedback dialog: the kind chips, the message field, the screenshots, the
// contact field, the send button and the handwriting sheet.
@Composable
private fun FeedbackDialogContent(
    handwriting: HandwritingInputState,
    message: String,
    palette: DictPalette?,
    style: MenuStyle,
    shots: SnapshotStateList<String>,
    fieldBg: Color,
    borderColor: Color,
    surfaceColor: Color,
    selectedKind: MutableState<Feedback.Kind?>,
    messageState: MutableState<TextFieldValue>,
    focusRequester: FocusRequester,
    hintColor: Color,
    launcher: ManagedActivityResultLauncher<String, List<Uri>>,
    previewState: MutableState<String?>,
    pendingShot: MutableState<String?>,
    busyState: MutableState<Boolean>,
    contactState: MutableState<String>,
    hintState: MutableState<Boolean>,
    sendingState: MutableState<Boolean>,
    attachments: LinkedHashMap<String, String>,
    model: QuizViewModel,
    context: Context,
    onResult: (String) -> Unit,
    canSend: Boolean,
    sentState: MutableState<Boolean>,
    dismiss: () -> Unit,
) {
    // Box lets the handwriting sheet overlay the form at the bottom instead of taking a place in
    // the column.
    Box(modifier = Modifier.fillMaxSize()) {
        // imePadding and the handwriting inset keep the fields and the send button above the
        // keyboard or the handwriting sheet.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .padding(bottom = handwriting.contentInset),
        ) {
            // weight(1f) gives the scrolling part only the height left over, so the send button
            // below stays pinned and never scrolls away.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                FbLabel(tr("What is it", "Что это"))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only pickable kinds get a chip. Each chip has weight 1f, so the chips share
                    // the row width equally.
                    for (kind in Feedback.Kind.entries.filter { it.pickable }) {
                        val colors = fbKindColors(kind)
                        val selected = selectedKind.value == kind
                        Surface(
                            onClick = { selectKind(kind, selectedKind) },
                            modifier = Modifier.weight(1f).height(34.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = if (selected) colors.bg else surfaceColor,
                            border = BorderStroke(1.dp, if (selected) colors.fg else borderColor),
                        ) {
                            kindChipContent(kind, selected, colors, style)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        FbLabel(tr("Message", "Сообщение"))
                    }
                    FbAreaPicker(message) { area -> onAreaPicked(messageState, focusRequester, area) }
                }
                Box {
                    val caret = rememberCaret(message)
                    OutlinedTextField(
                        value = messageState.value,
                        onValueChange = { onMessageChanged(messageState, it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 150.dp)
                            .focusRequester(focusRequester)
                            .onFocusChanged { onMessageFocus(handwriting, it) },
                        textStyle = TextStyle(color = style.textPrimary, fontSize = 15.sp),
                        placeholder = { messagePlaceholder(hintColor) },
                        trailingIcon = { pencilIcon() },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                        interactionSource = caret.source,
                        shape = RoundedCornerShape(8.dp),
                        colors = fbFieldColors(fieldBg, borderColor, caret.color),
                    )
                    HandwritingPencil(
                        handwriting,
                        hintColor,
                        Modifier.align(Alignment.TopEnd).padding(top = 2.dp).size(36.dp),
                    )
                    // Counts the characters of message against 4000, e.g. 120 characters show "120
                    // / 4000".
                    Text(
                        text = "${message.length} / 4000",
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 6.dp),
                        color = hintColor,
                        fontSize = 11.sp,
                    )
                }
                // The label shows either the limit or the current count out of 3, the same limit
                // the add tile checks.
                val shotsLabel = if (shots.isEmpty()) {
                    tr("Screenshots · up to 3", "Снимки экрана · до 3")
                } else {
                    tr("Screenshots · ${shots.size} of 3", "Снимки экрана · ${shots.size} из 3")
                }
                FbLabel(shotsLabel)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (path in shots) {
                        FbShot(
                            path,
                            borderColor,
                            { previewState.value = path },
                            { removeShot(shots, path, pendingShot) },
                        )
                    }
                    // The add tile is shown only while fewer than 3 shots are attached. It can't
                    // be clicked while busyState is set and shows a spinner instead.
                    if (shots.size < 3) {
                        Box(
                            modifier = Modifier
                                .width(64.dp)
                                .height(112.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, hintColor, RoundedCornerShape(8.dp))
                                .clickable(enabled = !readSubmitting(busyState)) { openPicker(launcher) },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (readSubmitting(busyState)) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = style.accent,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(
                                        imageVector = if (shots.isEmpty()) AppIcons.photoTb else AppIcons.plusTb,
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        tint = style.textSecondary,
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = if (shots.isEmpty()) {
                                            tr("From\ngallery", "Из\nгалереи")
                                        } else {
                                            tr("More", "Ещё")
                                        },
                                        color = style.textSecondary,
                                        fontSize = 11.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 13.sp,
                                    )
                                }
                            }
                        }
                    }
                }
                // A non-null pendingShot means a screenshot of the current screen is waiting for a
                // free slot. removeShot moves it in when a shot is deleted.
                if (readLimitError(pendingShot) != null) {
                    Text(
                        text = tr(
                            "The draft already has 3 images. Remove one to attach the current screen automatically.",
                            "В черновике уже 3 снимка. Удалите один — снимок текущего экрана добавится автоматически.",
                        ),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
                // The privacy note appears only once at least one shot is attached.
                if (shots.isNotEmpty()) {
                    Text(
                        text = tr(
                            "Screenshots are downsized and location data is removed. Please don't attach personal data.",
                            "Снимки уменьшаются, геометка из них удаляется. Не прикладывайте личные данные.",
                        ),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
                FbLabel(tr("How to reach you · optional", "Как с Вами связаться · необязательно"))
                val contactCaret = rememberCaret(contactState.value)
                OutlinedTextField(
                    value = contactState.value,
                    onValueChange = { onContactChanged(contactState, it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { onContactFocus(handwriting, it) },
                    textStyle = TextStyle(color = style.textPrimary, fontSize = 15.sp),
                    placeholder = { contactPlaceholder(hintColor) },
                    singleLine = true,
                    interactionSource = contactCaret.source,
                    shape = RoundedCornerShape(8.dp),
                    colors = fbFieldColors(fieldBg, borderColor, contactCaret.color),
                )
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = surfaceColor,
                    border = BorderStroke(1.dp, borderColor),
                ) {
                    attachmentsContent(hintState, style, sendingState, attachments)
                }
            }
            // Sits outside the scrolling column and paints its own background, so scrolled content
            // doesn't show behind the button. It uses the palette background when one is given.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (palette != null) palette.screenBg else style.screenBg)
                    .navigationBarsPadding()
                    .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Button(
                    onClick = {
                        submitFeedback(
                            message, shots, model, attachments, dismiss, selectedKind,
                            sentState, contactState, sendingState, context, onResult,
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    enabled = canSend,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = style.accent,
                        contentColor = Color.White,
                        disabledContainerColor = style.accent.copy(alpha = 0.4f),
                        disabledContentColor = Color.White,
                    ),
                ) {
                    sendLabel()
                }
                // The requirement hint is hidden while submitting, so it doesn't appear just
                // because canSend is false during processing.
                if (!canSend && !readSubmitting(busyState)) {
                    Text(
                        text = tr(
                            "Choose a type and write at least a few words",
                            "Выберите тип и напишите хотя бы пару слов",
                        ),
                        modifier = Modifier.padding(top = 5.dp),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                    )
                }
            }
        }
        // Handwriting results go through insertAtCursor, like the area picker, replacing any
        // selected text.
        HandwritingSheet(
            handwriting,
            message,
            { insertAtCursor(messageState, it) },
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
private fun attachmentsContent(
    hintState: MutableState<Boolean>,
    style: MenuStyle,
    sendingState: MutableState<Boolean>,
    attachments: LinkedHashMap<String, String>,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { toggleHint(hintState) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = AppIcons.questionTb,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = style.accent,
            )
            // Two equal weighted spacers around the label centre it between the two icons.
            Spacer(modifier = Modifier.width(10.dp).weight(1f))
            Text(
                text = tr(
                    "What auto-attaches and how it's used",
                    "Что прикладывается само и для чего",
                ),
                color = style.textPrimary,
                fontSize = 15.sp,
                lineHeight = 19.sp,
            )
            Spacer(modifier = Modifier.width(10.dp).weight(1f))
            Icon(
                imageVector = if (attachmentsVisible(hintState)) {
                    AppIcons.chevronUpTb
                } else {
                    AppIcons.chevronDownTb
                },
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = style.textSecondary,
            )
        }
        // The details text is built only when expanded. It depends on sendingState as well as on
        // the attachments.
        if (attachmentsVisible(hintState)) {
            val sending = sendingState.value
            val attachmentsText = attachmentsText(
                sending = sending,
                attachments = attachments,
            )
            Text(
                text = attachmentsText,
                modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
                color = style.textSecondary,
                fontSize = 11.sp,
                lineHeight = 14.sp,
            )
        }
    }
}

private fun attachmentsVisible(hintState: MutableState<Boolean>): Boolean {
    return hintState.value
}

@Composable
private fun sendLabel() {
    Text(
        text = tr("Send to developer", "Отправить разработчику"),
        fontSize = 15.sp,
    )
}

private fun toggleHint(hintState: MutableState<Boolean>) {
    val expanded = !hintState.value
    hintState.value = expanded
}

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
        val tint = if (selected) colors.fg else style.textSecondary
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = tint,
        )
        Spacer(modifier = Modifier.height(2.dp))
        val label = kind.label
        // A null weight leaves the Text default, so only the selected chip is bold.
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

private fun selectKind(kind: Feedback.Kind, selectedKind: MutableState<Feedback.Kind?>) {
    selectedKind.value = kind
}

@Composable
private fun pencilIcon() {
    Icon(
        imageVector = AppIcons.pencilTb,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
}

@Composable
private fun messagePlaceholder(accentColor: Color) {
    Text(
        text = tr(
            "For a suggestion describe how it should behave; for a bug describe exactly what happened",
            "Для пожелания опишите, как это должно работать; для ошибки — что именно произошло",
        ),
        fontSize = 14.sp,
        color = accentColor,
    )
}

private fun onMessageChanged(messageState: MutableState<TextFieldValue>, text: TextFieldValue) {
    messageState.value = text
}

/**
 * Shares isFocused with the contact field, so the handwriting state follows whichever field last
 * reported focus.
 */
private fun onMessageFocus(
    handwritingState: HandwritingInputState,
    focusState: FocusState,
) {
    handwritingState.isFocused = focusState.isFocused
}

@Composable
private fun contactPlaceholder(accentColor: Color) {
    Text(
        text = tr(
            "Username or email — if an answer is needed",
            "Ник или email — если нужен ответ",
        ),
        fontSize = 14.sp,
        color = accentColor,
    )
}

private fun onContactChanged(contactState: MutableState<String>, text: String) {
    contactState.value = text
}

private fun onContactFocus(
    handwritingState: HandwritingInputState,
    focusState: FocusState,
) {
    handwritingState.isFocused = focusState.isFocused
}

/**
 * Inserts first and then requests focus, so the keyboard returns to the message with the cursor
 * after the inserted area.
 */
private fun onAreaPicked(
    messageState: MutableState<TextFieldValue>,
    focusRequester: FocusRequester,
    area: String,
) {
    insertAtCursor(messageState, area)
    focusRequester.requestFocus()
}

// Replaces the current selection of the message with the snippet and puts the cursor after it.
private fun insertAtCursor(messageState: MutableState<TextFieldValue>, snippet: String) {
    val current = messageState.value
    val start = current.selection.min
    val text = current.text.replaceRange(start, current.selection.max, snippet)
    messageState.value = TextFieldValue(text, TextRange(start + snippet.length))
}

// A removed shot frees a slot for the screenshot that was waiting to be attached.
private fun removeShot(
    shots: SnapshotStateList<String>,
    path: String,
    pendingShot: MutableState<String?>,
) {
    shots.remove(path)
    val pending = pendingShot.value
    if (pending != null) {
        shots.add(pending)
        pendingShot.value = null
    }
}

private fun openPicker(launcher: ManagedActivityResultLauncher<String, List<Uri>>) {
    launcher.launch("image/*")
}

/**
 * Does nothing when no kind is chosen. sendingState is set before the model call, and sentState
 * and dismiss follow as soon as sendFeedback returns; onResult is handed on to the model.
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
    val kind = selectedKind.value ?: return
    sendingState.value = true
    // shots.toList() passes a copy, so later edits to the snapshot list don't change what was
    // submitted.
    model.sendFeedback(
        context = context,
        kind = kind,
        message = message,
        contact = contactState.value,
        screenshots = shots.toList(),
        attachments = attachments,
        onResult = onResult,
    )
    sentState.value = true
    dismiss()
}

/**
 * Reads busyState; true while screenshots are being processed, which disables the add tile.
 */
private fun readSubmitting(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Returns the path of the pending screenshot; any non-null value shows the limit message.
 */
private fun readLimitError(state: MutableState<String?>): String? {
    return state.value
}
