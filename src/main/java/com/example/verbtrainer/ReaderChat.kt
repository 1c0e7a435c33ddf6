/*
 * Runs an on-device chat and translator pane inside the reader, with a header, a message list, an
 * input row and mode pills. The messages and the current mode come from ReaderChatState, and the
 * engine is LocalTranslator. The engine is started only while the pane is active and a model is
 * installed, and it is released later when the pane goes inactive or is disposed. Sending appends
 * the user message, then an empty placeholder reply, then streams chunks into that placeholder
 * from a coroutine. The shared `sending` flag stays set until the stream ends, and while it is set
 * it blocks new sends, mode switches and translations. After a Japanese reply finishes, furigana
 * is added in a background pass, and per-message translations are fetched on demand, one at a
 * time, tracked by a single index.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TTS_TAG_CHAT = "reader_chat#"

// Limits of the context the model receives: instruction + conversation history.
private const val CHAT_HISTORY_CHARS = 1300
/**
 * Token cap for a chat reply; sendMessage passes the same number, 160, as nPredict.
 */
private const val CHAT_MAX_TOKENS = 160

/**
 * Instruction for the Russian chat mode; the RU branch of sendMessage sends the same wording
 * written inline.
 */
private val RU_INSTRUCTION =
    "You are a friendly, curious conversation partner. Reply ONLY in Russian, naturally and briefly: " +
    "1-3 short sentences, usually ending with a question so the conversation continues. " +
    "No lists, no markdown."

/**
 * Maps a JLPT level string to the register the model should use. Any level other than N5, N4 or N3
 * falls back to a generic phrase with the level inserted, so "N2" yields "natural Japanese of
 * level N2".
 */
private fun jaInstruction(level: String): String {
    val lang = when (level) {
        "N5" -> "very simple polite Japanese (です/ます), basic words only"
        "N4" -> "simple polite Japanese (です/ます)"
        "N3" -> "natural everyday Japanese of intermediate level"
        else -> "natural Japanese of level $level"
    }
    // The level appears twice: once in the role sentence, and once through lang, which describes
    // the register.
    return "You are a friendly Japanese conversation partner for a learner at JLPT $level level. " +
        "Reply ONLY in $lang. No romaji, no translations, no explanations, no lists, no markdown. " +
        "Keep each reply to 1-3 short sentences and usually end with a short question so the " +
        "conversation continues. If the learner writes in another language, still answer in Japanese."
}

/** Gemma turn format, instruction in the first turn + the whole (context-trimmed) history. */
private fun chatPrompt(instruction: String, history: List<ChatMsg>): String {
    // Context trimming: drop the oldest messages until under the limit, so that the
    // history again starts with a user message.
    val h = history.filter { it.text.isNotBlank() }.toMutableList()
    // Drops the oldest message, then any model messages now at the front, so the kept history
    // opens with a user turn. Example with lengths user 800, model 400, user 300: the total of
    // 1500 is over 1300, so user 800 goes, then model 400 goes as a leading reply, leaving user
    // 300. A single message is kept even if it alone exceeds the limit. When called from
    // sendMessage, the last entry is the user message just added, so trimming never empties the
    // list.
    while (h.size > 1 && h.sumOf { it.text.length } > CHAT_HISTORY_CHARS) {
        h.removeAt(0); while (h.isNotEmpty() && !(h[0].user)) h.removeAt(0)
    }
    // The prompt is one string: a begin token, then one start/end-tagged turn per message, with
    // the role taken from ChatMsg.user.
    val sb = StringBuilder("<bos>")
    h.forEachIndexed { i, m ->
        sb.append(if (m.user) "<start_of_turn>user\n" else "<start_of_turn>model\n")
        // The instruction rides inside the first turn's text rather than in a separate turn, so it
        // is sent once however long the history is.
        if (i == 0) sb.append(instruction).append("\n\n")
        sb.append(m.text.trim()).append("<end_of_turn>\n")
    }
    // The prompt ends with an open model turn, so generation continues as the model's reply.
    sb.append("<start_of_turn>model\n")
    return sb.toString()
}

/** Cleans the model output (strips end-of-turn tags and ** bold markers). */
private fun cleanReply(t: String): String =
    t.replace("<end_of_turn>", "").replace("**", "").trim()

/**
 * Builds the whole pane from shared chat state and a few remembered locals: the input text, the
 * `sending` flag, and selectedIndex. selectedIndex is the message whose translation is in flight,
 * or -1 when there is none. The flag and the index are handed to the non-composable helpers below,
 * which read and write them directly.
 */
@Composable
internal fun ReaderChatPane(model: QuizViewModel, palette: DictPalette?, accent: Color, showFurigana: Boolean, mutedBtn: ButtonColors, onBackToText: () -> Unit) {
    // The application context outlives the activity, so the long-lived engine is not handed an
    // activity context.
    val ctx = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()
    val mode = ReaderChatState.mode
    val messages = ReaderChatState.list(mode)
    val installed = TranslatorModels.installed
    // Remembered without keys, so availability is checked once per entry into composition, not on
    // every recomposition.
    val engineOk = remember { LocalTranslator.available(ctx) }
    val engineState = LocalTranslator.state
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    // toggleTranslation refuses a new request while this is 0 or more, so only one translation
    // runs at a time.
    val selectedIndex = remember { mutableStateOf(-1) }
    val listState = rememberLazyListState()
    val onSurface = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The UI language code is the translation target for Japanese text, and the fallback when the
    // input language cannot be detected.
    val lang = if (LocalStrings.current.lang == AppLanguage.RU) "ru" else "en"
    // Whether the activity is at least started, updated from lifecycle events.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Seeded from the current state so the first composition is correct before the observer below
    // is attached. The key recreates the state when a different lifecycle is supplied.
    val lifecycleActive = remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> lifecycleActive.value = true
                Lifecycle.Event.ON_STOP -> lifecycleActive.value = false
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // The pane counts as active only while the reader tab is active and the app is in the foreground.
    val active = model.readerTabActive && lifecycleActive.value

    // Runs once per entry into composition; later states of `installed` arrive through
    // TranslatorModels.installed.
    LaunchedEffect(Unit) {
        TranslatorModels.init(ctx)
    }
    // Once the pane is no longer active, the model is released after a delay.
    LaunchedEffect(active) {
        if (!active) {
            LocalTranslator.releaseLater()
        }
    }
    // Starts the engine while active, when the engine exists, the model is downloaded and no load has failed.
    LaunchedEffect(active, installed, engineState) {
        if (!active) return@LaunchedEffect
        if (installed != null && engineOk && engineState != LocalTranslator.State.ERROR) {
            LocalTranslator.ensureStarted(ctx, installed, TranslatorModels.adapter, TranslatorModels.loraDirs, null)
        }
    }
    // Releases on leaving composition, even if `active` never turned false.
    DisposableEffect(Unit) {
        onDispose { LocalTranslator.releaseLater() }
    }

    // Follows new messages and a growing streaming reply: keyed on the message count
    // and the length of the last message's text.
    val messageCount = messages.size
    val lastTextLength = messages.lastOrNull()?.text?.length
    // A new message changes the count, and each streamed chunk changes the last length; either one
    // relaunches the effect, cancelling any earlier scroll. This keeps the view pinned to a
    // growing reply. Mode is a key because switching modes swaps in another list.
    LaunchedEffect(mode, messageCount, lastTextLength) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    Column(Modifier.fillMaxSize()) {
        // Mode glyph, title and model status, with a header link on the right.
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // A single glyph marks the current mode next to the title.
            Text(
                when (mode) { ChatMode.JA -> "話"; ChatMode.RU -> "露"; ChatMode.TRANSLATE -> "訳" },
                color = accent, fontSize = 17.sp, fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                val subtitleLine = when (mode) {
                    ChatMode.JA -> tr("Chat in Japanese", "Беседа по-японски")
                    ChatMode.RU -> tr("Chat in Russian", "Беседа по-русски")
                    ChatMode.TRANSLATE -> tr("Translator", "Переводчик")
                }
                Text(subtitleLine, color = onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // Engine and model status first, then the mode's description.
                val levelNote = when {
                    !engineOk -> tr("Engine is not in this build", "Движка нет в этой сборке")
                    installed == null -> tr("Model not downloaded", "Модель не скачана")
                    engineState == LocalTranslator.State.LOADING -> tr("Loading the model…", "Загружаю модель…")
                    engineState == LocalTranslator.State.ERROR -> LocalTranslator.error
                    engineState == LocalTranslator.State.OFF -> tr("Model unloaded", "Модель выгружена")
                    mode == ChatMode.JA -> tr("Level ${model.readerLevel} · on-device model", "Уровень ${model.readerLevel} · модель на телефоне")
                    mode == ChatMode.TRANSLATE -> tr("Japanese ⇄ English · on-device model", "японский ⇄ русский · модель на телефоне")
                    else -> tr("On-device model", "Модель на телефоне")
                }
                Text(levelNote, color = onSurfaceVariant, fontSize = 11.sp, maxLines = 2)
            }
            // A failed load offers a retry; otherwise a non-empty chat can be started
            // over, but not while a reply is being generated.
            if (engineState == LocalTranslator.State.ERROR && installed != null) {
                HeaderLink(
                    tr("Retry", "Повторить"),
                    accent,
                ) { ensureTranslatorStarted(ctx, installed) }
            } else if (messages.isNotEmpty() && !sending.value) {
                HeaderLink(
                    tr("New", "Заново"),
                    accent,
                ) { stopAndClearChat(messages) }
            }
        }
        Card(
            Modifier.fillMaxWidth().weight(1f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = decorPlate(palette?.cardBg ?: MaterialTheme.colorScheme.surface)),
            border = BorderStroke(1.dp, palette?.cardBorder ?: accent.copy(0.4f))
        ) {
            Box(Modifier.fillMaxSize()) {
                // With no messages, a missing engine or model shows the download card. Otherwise
                // an intro text is shown, and readerChatContent takes over once the list is
                // non-empty.
                if (messages.isEmpty()) {
                    // Without the engine or the model, the download card is shown instead of the intro.
                    if (!engineOk || installed == null) {
                        RuAssistDownloadCard(model, palette)
                    } else Box(Modifier.fillMaxSize().padding(12.dp)) {
                        // Different intro for the RU and JA modes.
                        val introTextLlm = tr(
                            "Type any sentence fragment with grammar or word-choice mistakes — the AI rewrites it into natural Japanese (and shows the fix as a stacked pair so it's easy to drop back into the editor, such as there from the translator).",
                            "Впишите фрагмент с грамматическими или лексическими ошибками — модель перепишет его на естественном японском (исправление дано парой строк для быстрой вставки в редактор, в том числе в группу к переводчику)."
                        )
                        val introTextJa = tr(
                            "Talk with any situation — a nickname next to each phrase hides that sense so you can recall it yourself. Editing a phrase voids the nickname so it gets generated again.\n\nPress  on a word to look it up in the dictionary, or on a nickname to give your own.",
                            "Говорите с любой ситуацией — прозвище рядом с фразой скрывает этот смысл, чтобы вспомнить самому. При редактировании фраза становится без прозвища — и оно создастся заново.\n\n◌◌◌ На словах — поиск в словаре, на прозвищах — своё описание."
                        )
                        // The RU mode shows the first intro; the JA and TRANSLATE modes both show
                        // the second.
                        Text(
                            if (mode == ChatMode.RU) introTextLlm else introTextJa,
                            color = onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                } else readerChatContent(
                    installed, engineOk, messages, model, palette, onSurfaceVariant, mode,
                    listState, accent, onSurface, showFurigana, lang, scope, selectedIndex,
                    sending,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Input field with the send/stop button.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val inputText = input.value; val shape = RoundedCornerShape(8.dp); val ts = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp)
            val kbOpts = KeyboardOptions(imeAction = ImeAction.Send)
            // input and sending are MutableState values read inside sendMessage when it runs, so
            // they need not be keys; a change in list, mode, language or scope builds new actions.
            val onKb = remember(messages, mode, lang, model, scope) {
                KeyboardActions(onSend = {
                    sendMessage(messages, mode, lang, model, scope, input, sending)
                })
            }
            val fc = decorInput(palette?.inputBg ?: MaterialTheme.colorScheme.surface); val unfc = palette?.searchBorder ?: MaterialTheme.colorScheme.outline
            val fieldColors = OutlinedTextFieldDefaults.colors(focusedContainerColor = fc, unfocusedContainerColor = fc, focusedBorderColor = accent, unfocusedBorderColor = unfc)
            OutlinedTextField(
                inputText, { setPaneState(input, it) }, modifier = Modifier.weight(1f).blockTabSwipe(model), textStyle = ts,
                placeholder = { ReaderChatPaneModeLabel(mode) },
                keyboardOptions = kbOpts, keyboardActions = onKb, maxLines = 4,
                shape = shape, colors = fieldColors
            )
            Spacer(Modifier.width(6.dp))
            // While a reply is being generated the button stops it; otherwise it sends
            // once the model is ready and the input isn't blank.
            val canSend = sending.value ||
                (engineState == LocalTranslator.State.READY && inputText.isNotBlank())
            Box(
                Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)).background(if (canSend) accent else accent.copy(0.25f))
                    .clickable(enabled = canSend) {
                        onChatAction(sending, messages, mode, lang, model, scope, input)
                    },
                contentAlignment = Alignment.Center
            ) {
                val stopIcon = sending.value
                Icon(
                    if (stopIcon) AppIcons.stop else AppIcons.sendTb,
                    if (stopIcon) tr("Stop", "Остановить") else tr("Send", "Отправить"),
                    Modifier.size(if (stopIcon) 16.dp else 20.dp), tint = Color.White
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back to the text, left of the mode pills.
            Button(onClick = onBackToText, shape = RoundedCornerShape(8.dp), colors = mutedBtn, contentPadding = PaddingValues(horizontal = 12.dp)) {
                Text(tr("Text", "Текст"), fontSize = 12.sp, maxLines = 1)
            }
            // One pill per mode, each taking an equal share of the row after the Text button.
            listOf(ChatMode.JA to "日本語", ChatMode.RU to tr("Russian", "Русский"), ChatMode.TRANSLATE to tr("Translate", "Перевод")).forEach { (m, label) ->
                ModePill(
                    text = label,
                    selected = mode == m,
                    accent = accent,
                    onSurface = onSurface,
                    surface = palette?.screenBg ?: MaterialTheme.colorScheme.surface,
                    modifier = Modifier.weight(1f),
                    // Mode switching is disabled while a reply is being generated.
                    enabled = !sending.value,
                ) {
                    onModePicked(mode, m)
                }
            }
        }
    }
}

/**
 * A tappable text in the header row, padded on the left to keep it apart from the title column.
 */
@Composable
private fun HeaderLink(text: String, tint: Color, onClick: () -> Unit) {
    Text(
        text,
        color = tint,
        fontSize = 13.sp,
        modifier = Modifier
            .padding(start = 8.dp)
            .composeSurfaceClick(onClick)
            .gdPadding(top = 6.dp, bottom = 6.dp),
    )
}

// Mode pill for the bottom row; the background is drawn before the clip.
@Composable
private fun ModePill(
    text: String,
    selected: Boolean,
    accent: Color,
    onSurface: Color,
    surface: Color,
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier
            .height(34.dp)
            .gdClip(RoundedCornerShape(8.dp))
            .background(if (selected) accent else surface)
            // Outlined on every pill, selected or not.
            .gdBorder(1.dp, if (selected) accent else onSurface.copy(alpha = 0.55f), RoundedCornerShape(8.dp))
            .floatingChipClick(enabled, onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Selected pills sit on the accent background, so their text is white.
        Text(text, color = if (selected) Color.White else onSurface, fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * Thin accessors over MutableState used by the non-composable helpers; each one behaves like
 * reading or writing .value directly.
 */
private fun readInput(state: MutableState<String>): String = state.value
private fun readBusy(state: MutableState<Boolean>): Boolean = state.value
private fun setBusy(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun readCount(state: MutableState<Int>): Int = state.value
private fun setCount(state: MutableState<Int>, v: Int) { state.value = v }
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/**
 * Keeps the flag in sync with whether the lifecycle is at least STARTED,
 * re-checking on every lifecycle event until disposed.
 */
private fun DisposableEffectScope.lifecycleEffect(
    lifecycle: Lifecycle,
    state: MutableState<Boolean>,
): DisposableEffectResult {
    // The observer checks currentState on every event, not only on start and stop, so the flag
    // follows whatever state the lifecycle is in.
    val observer = LifecycleEventObserver { _, _ ->
        setFlag(state, lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    lifecycle.addObserver(observer)
    return onDispose { lifecycle.removeObserver(observer) }
}

// Replaces the reply at idx with its furigana form, unless tokenizing fails
// or the message has changed in the meantime.
private fun withFurigana(
    scope: CoroutineScope,
    list: SnapshotStateList<ChatMsg>,
    idx: Int,
    reply: String,
): Job = scope.launch {
    // If tokenizing throws, nothing changes. The result is stored only when furigana actually adds
    // readings and stripping the ruby gives back the exact reply. The entry at idx must also still
    // hold this reply, so a cleared or replaced chat is left alone.
    val tokens = runCatching { MorphAnalyzer.tokenize(reply) }.getOrNull() ?: return@launch
    val furi = MorphAnalyzer.furiganaFor(reply, tokens)
    if (furi != reply && MorphAnalyzer.stripRuby(furi) == reply &&
        idx < list.size && list[idx].text == reply
    ) {
        list[idx] = list[idx].copy(furi = furi)
    }
}

/**
 * The guards run before anything changes, so a rejected send keeps the typed text. The busy check
 * also stops a keyboard send while a reply is streaming.
 */
private fun sendMessage(
    list: SnapshotStateList<ChatMsg>,
    mode: ChatMode,
    defaultLang: String,
    model: QuizViewModel,
    scope: kotlinx.coroutines.CoroutineScope,
    input: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    val text = readInput(input).trim()
    if (text.isEmpty() || busy.value) return
    // An engine that is not ready returns here, before the input is cleared.
    if (LocalTranslator.state != LocalTranslator.State.READY) return
    setPaneState(input, "")

    // A null from detection falls back to the UI language.
    val srcLang = detectTranslatorLang(text) ?: defaultLang
    list.add(ChatMsg(true, text, srcLang))

    // For example, in TRANSLATE with a "ru" UI, Japanese input replies in "ru" and "en" input
    // replies in "ja"; the chat modes always reply in their own language.
    val replyLang = when (mode) {
        ChatMode.TRANSLATE -> if (srcLang == "ja") defaultLang else "ja"
        ChatMode.JA -> "ja"
        ChatMode.RU -> "ru"
    }
    // Build the chat prompt BEFORE adding the streaming placeholder.
    val prompt = when (mode) {
        ChatMode.JA -> chatPrompt(
            jaInstruction(model.readerLevel),
            list.toList(),
        )
        ChatMode.RU -> chatPrompt(
            "You are a friendly, curious conversation partner. " +
            "Reply ONLY in Russian, naturally and briefly: 1-3 short sentences, usually ending " +
            "with a question so the conversation continues. No lists, no markdown.",
            list.toList(),
        )
        else -> ""
    }
    // The empty text makes ChatBubble show a spinner. idx is captured now, and every later write
    // checks that it is still inside the list.
    list.add(ChatMsg(false, "", replyLang, done = false))
    val idx = list.size - 1
    // Set before the coroutine starts, so the button turns into stop at once.
    busy.value = true

    scope.launch {
        var reply = ""
        // Each partial replaces the shown text instead of being appended, so a partial is treated
        // as the whole reply so far.
        val onChunk = { partial: String ->
            reply = cleanReply(partial)
            if (idx < list.size) list[idx] = list[idx].copy(text = reply)
        }
        try {
            // Translation input is limited to its first 600 characters.
            reply = if (mode == ChatMode.TRANSLATE) {
                LocalTranslator.translate(
                    text.take(600),
                    srcLang,
                    replyLang,
                    onText = onChunk,
                ).text
            } else {
                LocalTranslator.chat(prompt, nPredict = 160, onText = onChunk).text
            }
            reply = cleanReply(reply)
        } catch (c: CancellationException) {
            // keep whatever partial reply has arrived
        } catch (t: Throwable) {
            // show the error only if nothing has been streamed yet
            if (reply.isBlank()) reply = "⚠ ${t.message ?: t.toString()}"
        }
        // Cleared before the index check, so the pane leaves the sending state even if the chat
        // was cleared meanwhile.
        busy.value = false
        if (idx >= list.size) return@launch
        // Marking the reply done enables word taps, speech and the translation link in ChatBubble;
        // an empty result shows as "…".
        list[idx] = list[idx].copy(
            text = reply.ifBlank { "…" },
            done = true,
        )
        // Add furigana to Japanese replies in the background.
        if (replyLang == "ja") {
            withFurigana(scope, list, idx, reply)
        }
    }
}

// Translation toggle for a chat message, translator start-up and clear actions, and the
// content shown in the reader chat card.

internal fun toggleTranslation(
    list: SnapshotStateList<ChatMsg>, s: String, scope: CoroutineScope, state: MutableState<Boolean>, state1: MutableState<Int>, i: Int) {
    // A message that already has a translation just toggles its visibility, with no new request.
    // That includes a stored "⚠" failure, so a failed translation is not retried.
    val m = list.getOrNull(i) ?: return
    if (m.translation != null) {
        list[i] = m.copy(trShown = !m.trShown)
        return
    }
    // No request is made while a reply is streaming or while another translation is pending.
    if (readBusy(state) || readCount(state1) >= 0) return
    // Japanese is translated into s, and any other language into Japanese.
    val to = if (m.lang == "ja") s else "ja"
    setCount(state1, i)
    scope.launch {
        val res = runCatching {
            LocalTranslator.translate(m.text, m.lang, to) { }.text
        }.getOrNull()
        // Reset before the message check, so a vanished message never leaves the pane stuck in
        // translating.
        setCount(state1, -1)
        val cur = list.getOrNull(i)
        if (cur == null || cur.text != m.text) return@launch   // the message at i is gone or was replaced
        list[i] = if (res != null) cur.copy(translation = res.trim(), trShown = true)
                  else cur.copy(translation = "⚠", trShown = true)
    }
}

/**
 * context must be non-null; a null throws NullPointerException here.
 */
internal fun ensureTranslatorStarted(context: Context?, file: File) {
    LocalTranslator.ensureStarted(context!!, file, TranslatorModels.adapter, TranslatorModels.loraDirs, null)
}

/**
 * Speech stops first so a cleared message is not still read aloud. After clearing, the index
 * guards in the pending send, furigana and translation coroutines skip their writes.
 */
internal fun stopAndClearChat(list: SnapshotStateList<ChatMsg>) {
    JapaneseTts.stop()
    list.clear()
}

@Composable
private fun BoxScope.readerChatContent(
    file: File?, z: Boolean, list: SnapshotStateList<ChatMsg>, model: QuizViewModel, palette: DictPalette?, textColor: Color, mode: ChatMode, state: LazyListState, l: Color, l1: Color, z1: Boolean, s: String, scope: CoroutineScope, state1: MutableState<Int>, state2: MutableState<Boolean>
) {
    // With no model file and z true, a download prompt replaces the list; an empty list shows a
    // per-mode hint; otherwise the messages are shown.
    if (file == null && z) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                tr(
                    "The chat uses the translator's model. Download it here or in ☰ → Translator.",
                    "Чат работает на модели переводчика. Скачайте её здесь или в ☰ → «Переводчик».",
                ),
                color = textColor, fontSize = 13.sp,
            )
            Spacer(Modifier.height(10.dp))
            ModelDownloadBlock(false)
        }
    } else if (list.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text(
                when (mode) {
                    ChatMode.JA -> tr(
                        "Write something in Japanese – for example: こんにちは！趣味は何ですか？",
                        "Напишите что-нибудь по-японски – например: こんにちは！趣味は何ですか？",
                    )
                    ChatMode.RU -> tr(
                        "Write something in Russian – the model answers in Russian.",
                        "Напишите что-нибудь – модель отвечает по-русски.",
                    )
                    ChatMode.TRANSLATE -> tr(
                        "Japanese is translated into English, anything else into Japanese.",
                        "Японский переводится на русский, всё остальное – на японский.",
                    )
                },
                color = palette?.hint ?: MaterialTheme.colorScheme.outline,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    } else {
        // The host supplies the onWordTap callback that the message rows pass to Japanese text.
        WordMiniCardHost(model, palette, false, null) { onWordTap ->
            readerChatWordCardContent(
                state, list, mode, palette, l, l1, textColor, z1, s, scope, state1, state2, onWordTap,
            )
        }
    }
}

@Composable
internal fun ChatBubble(msg: ChatMsg, tag: String, palette: DictPalette?, accent: Color, textColor: Color, text2: Color, showFurigana: Boolean, onWordTap: (String, Int, String?) -> Unit, canTranslate: Boolean, translating: Boolean, onTranslate: () -> Unit) {
    // Playback must be active and carry this bubble's tag, so only the bubble being read shows the
    // stop icon.
    val speaking = JapaneseTts.speaking && JapaneseTts.speakingTag == tag
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (msg.user) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Пузырь — плоский прямоугольник с мягкими углами, без тени, без пики:
        // пользователь чуть «подсвечен» акцентом, ассистент — поверхность палитры.
        Column(modifier = Modifier.widthIn(max = 300.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (msg.user) accent.copy(alpha = 0.14f) else (palette?.raisedSurface ?: MaterialTheme.colorScheme.surfaceVariant))
            .padding(horizontal = 10.dp, vertical = 7.dp)) {
            // User text is shown as is. An assistant reply with empty text is the streaming
            // placeholder, Japanese replies get tappable text, and any other reply is plain text.
            if (msg.user) {
                Text(text = msg.text, color = textColor, fontSize = 15.sp, lineHeight = 21.sp)
            } else if (msg.text.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = accent)
            } else if (msg.lang == "ja") {
                // Furigana text is used when present. Word taps are off until the reply is done,
                // so a tap never lands on text that is still changing.
                TappableJapaneseText(text = msg.furi ?: msg.text, baseSize = 15.sp, color = textColor, onWordTap = if (msg.done) onWordTap else null, showFurigana = showFurigana)
            } else {
                Text(text = msg.text, color = textColor, fontSize = 15.sp, lineHeight = 21.sp)
            }
            // Слушать + перевод — только когда ответ доделан.
            if (!msg.user && msg.done && msg.text.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (msg.lang == "ja") {
                        Icon(imageVector = if (speaking) AppIcons.stop else AppIcons.play, contentDescription = tr("Play", "Воспроизвести"),
                            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(speaking, msg, tag) { { toggleBubbleSpeech(speaking, msg, tag) } }).padding(6.dp),
                            tint = accent)
                    }
                    if (canTranslate) {
                        if (translating) {
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = accent)
                        } else {
                            Text(text = tr(if (msg.trShown) "Hide translation" else "Translation", if (msg.trShown) "Скрыть перевод" else "Перевод"),
                                color = accent, fontSize = 12.sp,
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onTranslate).padding(horizontal = 6.dp, vertical = 4.dp))
                        }
                    }
                }
                // The translation shows only when toggled on and already fetched.
                if (msg.trShown) {
                    msg.translation?.let {
                        Text(text = it, color = text2, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                }
            }
        }
    }
}

/** Stops speech while a message is being spoken, otherwise reads the message aloud. */
internal fun toggleBubbleSpeech(speaking: Boolean, msg: ChatMsg, voice: String) {
    if (speaking) {
        JapaneseTts.stop()
    } else {
        JapaneseTts.speak(msg.text, voice)
    }
}

private fun setPaneState(state: MutableState<String>, value: String) {
    state.value = value
}

/** Stops speech when the reader pane leaves the composition. */
internal fun readerPaneDisposeEffect(scope: DisposableEffectScope): DisposableEffectResult {
    return scope.onDispose {
        JapaneseTts.stop()
    }
}

/**
 * Placeholder for the input field, worded for the current mode.
 */
@Composable
private fun ReaderChatPaneModeLabel(mode: ChatMode) {
    Text(
        text =
            when (mode) {
                ChatMode.JA -> tr("Message in Japanese", "Реплика по-японски")
                ChatMode.RU -> tr("Message", "Реплика")
                ChatMode.TRANSLATE -> tr("Text to translate", "Текст для перевода")
            },
        fontSize = 15.sp,
    )
}

// ── Written from their callers in the pane ──────────────────────────────

/** The send button: stops the reply being generated while [sending], otherwise sends the input. */
private fun onChatAction(
    sending: MutableState<Boolean>,
    list: SnapshotStateList<ChatMsg>,
    mode: ChatMode,
    lang: String,
    model: QuizViewModel,
    scope: CoroutineScope,
    input: MutableState<String>,
) {
    // Stop asks the engine to cancel; `sending` stays set until the streaming coroutine finishes
    // its catch and clears it.
    if (readBusy(sending)) LocalTranslator.cancelActive()
    else sendMessage(list, mode, lang, model, scope, input, sending)
}

/** A mode pill: the picked mode becomes the chat's mode; the current one changes nothing. */
private fun onModePicked(current: ChatMode, picked: ChatMode) {
    // Speech stops because the bubble being read belongs to the list that is being swapped out.
    // The pane then reads ReaderChatState.list for the new mode.
    if (current == picked) return
    JapaneseTts.stop()
    ReaderChatState.mode = picked
}

/** The chat's messages, one [ChatItemContent] row each; words tapped in a reply go to [onWordTap]. */
@Composable
private fun readerChatWordCardContent(
    state: LazyListState, list: SnapshotStateList<ChatMsg>, mode: ChatMode, palette: DictPalette?, accent: Color,
    textColor: Color, text2: Color, showFurigana: Boolean, uiLang: String, scope: CoroutineScope,
    translatingIdx: MutableState<Int>, busy: MutableState<Boolean>, onWordTap: (String, Int, String?) -> Unit,
) {
    // The row renderer is built once per composition, then called with the item scope and the
    // index for each visible item.
    val row = ChatItemContent(
        list, mode, palette, accent, textColor, text2, showFurigana, onWordTap, list, uiLang, scope, translatingIdx, busy,
    )
    LazyColumn(
        Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are addressed by index only, so each row reads list[i] when it renders.
        items(list.size) { i -> row(this, i) }
    }
}
