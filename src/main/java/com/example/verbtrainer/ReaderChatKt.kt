/*
 * Builds the AI chat screen: a row of navigation links, a model banner, the scrolling message
 * list, three mode pills and an input row with a combined send and stop button. The messages and
 * active mode come from ReaderChatState. The typed text and the sending flag are remembered
 * locally in ReaderChatPane and passed by reference through ReaderChatPaneList and
 * ReaderChatPaneItems to every ChatMessageItem. The keyboard Send action and the button both call
 * readerChatPaneSend with the same arguments. GgufRuntime.generating sets the button's colour and
 * icon and is also handed to each message item.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Top-level chat screen; onBack returns to the reader, and onWordTap is passed unchanged to every
 * message item together with the word's surface text and two integer positions.
 */
@Composable
private fun ReaderChatPane(
    palette: DictPalette,
    model: QuizViewModel,
    onBack: () -> Unit,
    onWordTap: (surface: String, line: Int, idx: Int) -> Unit,
) {
    val rs = LocalResponsiveSpec.current
    val scope = rememberCoroutineScope()
    val ui = LocalUiStrings.current

    // Messages and mode are read from ReaderChatState instead of being remembered here, so their
    // lifetime is not tied to this composition; only the input text and sending flag are reset
    // when the pane is recreated.
    val list = ReaderChatState.messages
    val mode = ReaderChatState.activeMode
    // Kept as a MutableState holder rather than only a delegated var, because the holder itself
    // goes to readerChatPaneSend and to every message item, so any write they make updates this
    // field.
    val inputState = remember { mutableStateOf("") }
    var input by inputState
    val sendingState = remember { mutableStateOf(false) }
    // Read-only here: the pane itself never sets it, so it changes only through the holder given
    // to readerChatPaneSend or ChatMessageItem.
    val sending by sendingState
    // Collecting the flow as State makes the pane recompose each time GgufRuntime.generating emits
    // a new value.
    val generating by GgufRuntime.generating.collectAsState()
    val listState = rememberLazyListState()

    // Keyed on the size, so it runs again only when a message is added or removed; for example,
    // going from 4 to 5 messages scrolls to index 4. Text that changes inside the last message
    // without changing the count does not scroll.
    LaunchedEffect(list.size) {
        if (list.isNotEmpty()) listState.animateScrollToItem(list.size - 1)
    }

    val p = palette
    Column(
        Modifier.imePadding().fillMaxSize().background(p.bg).statusBarsPadding(),
    ) {
        // header
        Row(
            Modifier.fillMaxWidth().padding(horizontal = rs.pageGutter, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Only the Reader link uses the caller's onBack; the other three links call navigation
            // methods on the view model.
            HeaderLink(tr("Reader", "Читалка"), p.quizAccent, onBack)
            HeaderLink(tr("Quiz", "Квиз"), p.quizAccent, { model.backToModeSelect() })
            HeaderLink(tr("Dictionary", "Словарь"), p.quizAccent, { model.openDictionary() })
            HeaderLink(tr("Grammar", "Грамматика"), p.quizAccent, { model.backToMenu() })
            Spacer(Modifier.weight(1f))
            Text(
                tr("AI Chat", "ИИ-чат"),
                color = p.quizAccent,
                fontWeight = FontWeight.Medium,
                fontSize = 17.sp,
            )
        }

        // model status banner (only when no GGUF is loaded)
        if (!(ui as? NativeAIState.Real)?.activePath.isNullOrBlank().not()) {
            // Retry asks the view model to load the GGUF model again; the banner sits above the
            // list and takes only its own height.
            AiModelBanner(
                contextLabel = tr("AI Chat", "ИИ-чат"),
                onRetry = { model.loadGguf() },
                padding = PaddingValues(horizontal = rs.pageGutter, vertical = 4.dp),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // ── message list ─────────────────────────────────────────────────────
        Box(
            Modifier.weight(1f).fillMaxWidth(),
        ) {
            // With no messages, static help text replaces the LazyColumn, so listState has no list
            // attached until the first message arrives.
            if (list.isEmpty()) {
                // Empty-state hint
                Column(
                    Modifier.align(Alignment.Center).padding(rs.pageGutter),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        tr(
                            "Three ways to use this chat:\n\n" +
                                "• JA — talk in Japanese; the AI replies in Japanese and you can " +
                                "tap any word for a dictionary lookup.\n" +
                                "• RU — write in Russian; the AI replies in Russian.\n" +
                                "• Translate — paste text, the AI returns clean English.",
                            "Три режима чата:\n\n" +
                                "• JA — пишешь по-японски, ИИ отвечает по-японски; любое слово " +
                                "можно тапнуть для словаря.\n" +
                                "• RU — пишешь по-русски, ИИ отвечает по-русски.\n" +
                                "• Перевод — вставь текст, ИИ вернёт чистый английский перевод.",
                        ),
                        color = p.secondary,
                        fontSize = 13.sp,
                    )
                }
            } else {
                // Colours and the stop label are resolved here once and passed down, so the list
                // and its items never read the palette's accent, text or secondary fields on their
                // own.
                ReaderChatPaneList(
                    state = listState,
                    list = list,
                    mode = mode,
                    palette = p,
                    textColor = p.textColor,
                    accent = p.quizAccent,
                    muted = p.secondary,
                    generating = generating,
                    stopLabel = tr("Stop", "Стоп"),
                    scope = scope,
                    inputState = inputState,
                    sendingState = sendingState,
                    onWordTap = onWordTap,
                )
            }
        }

        // ── mode toggle ──────────────────────────────────────────────────────
        Row(
            Modifier.fillMaxWidth().padding(horizontal = rs.pageGutter, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // mode selector — three pills with one filled accent on the
            // active mode. Tapping a different pill stops speech and
            // switches the mode; messages stay.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The when below has no else branch, so ChatMode has exactly these three entries
                // and the row always shows three pills of equal weight.
                ChatMode.entries.forEach { m ->
                    val selected = mode == m
                    // Pills are disabled while sending, so the mode cannot change during a send;
                    // tapping the pill that is already active does nothing, and speech is stopped
                    // before the new mode is set.
                    ModePill(
                        label =
                            when (m) {
                                ChatMode.JA -> "JA"
                                ChatMode.RU -> "RU"
                                ChatMode.TRANSLATE -> tr("Trans", "Перев")
                            },
                        selected = selected,
                        accent = p.quizAccent,
                        textColor = p.textColor,
                        paper = p.paper,
                        modifier = Modifier.weight(1f),
                        enabled = !sending,
                        onClick = {
                            if (mode == m) return@ModePill
                            JapaneseTts.stop()
                            ReaderChatState.setMode(m)
                        },
                    )
                }
            }
        }

        // ── input row: field + send / stop ───────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = rs.pageGutter, vertical = 0.dp)
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The field locks while sending. The placeholder follows the current mode, and the IME
            // Send action goes through the same readerChatPaneSend call as the button, so both
            // send paths behave the same.
            CustomOutlinedTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { ReaderChatPaneModeLabel(mode) },
                editable = !sending,
                ui = p,
                textStyle = LocalTextStyle.current.copy(fontSize = 15.sp),
                modifier = Modifier
                    .weight(1f)
                    .padding(2.dp),
                shape = RoundedCornerShape(14.dp),
                ime = ImeAction.Send,
                kab = {
                    KeyboardActions(
                        onSend = { readerChatPaneSend(list, mode, input, model, scope, inputState, sendingState) },
                    )
                },
                line = 5,
            )

            // Single button toggles between Send and Stop: a red square
            // while a reply is generating, otherwise a filled send button.
            // A click cancels the active translation while sending,
            // otherwise sends the input.
            Box(
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(
                        if (generating) Color(0xFFE74C3C) else p.quizAccent,
                    )
                    .clickable(enabled = true) {
                        // The click checks the local sending flag, but the colour and icon check
                        // GgufRuntime.generating. The button is always clickable: while sending it
                        // cancels the active LocalTranslator job, otherwise it sends the current
                        // input.
                        if (sending) {
                            LocalTranslator.cancelActive()
                        } else {
                            readerChatPaneSend(list, mode, input, model, scope, inputState, sendingState)
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The red background and Stop icon appear only while the runtime reports that it
                // is generating; otherwise the accent background shows the Send icon.
                if (generating) {
                    Icon(
                        PatIcons.Stop,
                        contentDescription = tr("Stop", "Стоп"),
                        tint = Color.White,
                        modifier = Modifier.size(22.dp),
                    )
                } else {
                    Icon(
                        PatIcons.Send,
                        contentDescription = tr("Send", "Отправить"),
                        tint = Color.White,
                        modifier = Modifier.size(24.dp),
                    )
                }
            }
        }
    }
}

/**
 * Attaches the hoisted listState to the LazyColumn so the auto-scroll effect in ReaderChatPane can
 * move this list, then lets ReaderChatPaneItems add the rows to the list's scope.
 */
@Composable
private fun ReaderChatPaneList(
    state: LazyListState,
    list: SnapshotStateList<ChatMsg>,
    mode: ChatMode,
    palette: DictPalette,
    textColor: Color,
    accent: Color,
    muted: Color,
    generating: Boolean,
    stopLabel: String,
    scope: CoroutineScope,
    inputState: MutableState<String>,
    sendingState: MutableState<Boolean>,
    onWordTap: (surface: String, line: Int, idx: Int) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The receiver scope is passed explicitly as the last argument because ReaderChatPaneItems
        // is a plain function taking LazyListScope rather than an extension.
        ReaderChatPaneItems(
            list,
            mode,
            palette,
            textColor,
            accent,
            muted,
            generating,
            onWordTap,
            stopLabel,
            scope,
            inputState,
            sendingState,
            this,
        )
    }
}

private fun ReaderChatPaneItems(
    list: SnapshotStateList<ChatMsg>,
    mode: ChatMode,
    palette: DictPalette,
    textColor: Color,
    accent: Color,
    muted: Color,
    generating: Boolean,
    onWordTap: (surface: String, line: Int, idx: Int) -> Unit,
    stopLabel: String,
    scope: CoroutineScope,
    inputState: MutableState<String>,
    sendingState: MutableState<Boolean>,
    lazyListScope: LazyListScope,
) {
    // No key is given, so rows are identified by position. Each row receives its index and the
    // whole list, so an item can relate itself to the other messages.
    lazyListScope.itemsIndexed(list) { index, msg ->
        ChatMessageItem(
            index,
            msg,
            list,
            mode,
            palette,
            textColor,
            accent,
            muted,
            generating,
            onWordTap,
            stopLabel,
            scope,
            inputState,
            sendingState,
        )
    }
}

/**
 * Small text link in the header row.
 */
@Composable
private fun HeaderLink(label: String, accent: Color, onClick: () -> Unit) {
    // The clip comes before clickable, so the ripple keeps the rounded shape. The padding comes
    // after it, so the padded area is part of the tap target.
    Text(
        text = label,
        color = accent,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
    )
}

/**
 * One mode button: the selected pill gets an accent border, accent text and a medium weight, while
 * the others get a faint border in the text colour.
 */
@Composable
private fun ModePill(
    label: String,
    selected: Boolean,
    accent: Color,
    textColor: Color,
    paper: Color,
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The selected pill passes the accent and 0.3f to decorControl; an unselected pill passes only
    // the paper colour.
    val decor = if (selected) decorControl(paper, accent, 0.3f) else decorControl(paper)
    Box(
        modifier = modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(decor)
            .border(1.dp, if (selected) accent else textColor.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A single line keeps every pill at its fixed 34dp height even when a label is too wide
        // for its share of the row.
        Text(
            text = label,
            color = if (selected) accent else textColor,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1,
        )
    }
}
