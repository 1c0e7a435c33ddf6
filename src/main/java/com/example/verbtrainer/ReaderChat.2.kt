package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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

enum class ChatMode { JA, RU, TRANSLATE }

object ReaderChatState {
    // One chat per mode; a missing list is a fresh chat.
    val sessions = mutableMapOf<ChatMode, SnapshotStateList<ChatMsg>>()
    /**
     * Snapshot state, so a mode change recomposes the pane and re-keys the scroll effect below.
     */
    var mode by mutableStateOf(ChatMode.JA)
    var restored = false
    val jaMessages get() = list(ChatMode.JA)
    /**
     * getOrPut stores an empty list the first time a mode is read. A mode's chat therefore
     * survives switching away and back, and this never returns null. The map itself is a plain
     * map, so adding a key is not a snapshot change; only edits to the returned list recompose the
     * pane.
     */
    fun list(mode: ChatMode) = sessions.getOrPut(mode) { mutableStateListOf() }
    val interpreterMessages = mutableStateListOf<ChatMsg>()
    var jaStreaming by mutableStateOf(false)
}

@Composable
fun ReaderChatPane(model: QuizViewModel, palette: DictPalette?, accent: Color, showFurigana: Boolean, mutedBtn: ButtonColors, onBackToText: () -> Unit) {
    // The application context outlives the activity, so passing it to TranslatorModels and
    // LocalTranslator does not tie them to this activity.
    val ctx = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()
    val mode = ReaderChatState.mode
    val messages = ReaderChatState.list(mode)
    val installed = TranslatorModels.installed
    // Checked once, on first composition of this pane; later recompositions reuse the result.
    val engineOk = remember { LocalTranslator.available(ctx) }
    val engineState = LocalTranslator.state
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val selectedIndex = remember { mutableStateOf(-1) }
    val listState = rememberLazyListState()
    val onSurface = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // Any UI language other than Russian maps to "en".
    val lang = if (LocalStrings.current.lang == AppLanguage.RU) "ru" else "en"
    // Whether the activity is at least started, updated from lifecycle events.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Seeded from the current state so the first composition, before the observer is registered,
    // already has the right value. Keyed on the lifecycle so a new owner gets a fresh holder.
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
        // Without removal, the observer would keep writing to the state of a pane that has left
        // composition.
        onDispose { lifecycle.removeObserver(observer) }
    }
    // The pane counts as active only while the reader tab is active and the app is in the foreground.
    val active = model.readerTabActive && lifecycleActive.value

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
    // Covers leaving composition while still active. In that case the effect above is cancelled
    // rather than re-run with active false, so it would not release.
    DisposableEffect(Unit) {
        onDispose { LocalTranslator.releaseLater() }
    }

    // Follows new messages and a growing streaming reply: keyed on the message count
    // and the length of the last message's text.
    val messageCount = messages.size
    // Null for an empty chat. Each streamed chunk changes the length and retriggers the scroll,
    // e.g. 3 messages scroll to index 2 on every chunk of the third.
    val lastTextLength = messages.lastOrNull()?.text?.length
    // Keyed on mode so switching modes jumps to the end of that mode's own list.
    LaunchedEffect(mode, messageCount, lastTextLength) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    Column(Modifier.fillMaxSize()) {
        // Mode glyph, title and model status, with a header link on the right.
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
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
                ) { retryModelLoad(ctx, installed) }
            } else if (messages.isNotEmpty() && !sending.value) {
                HeaderLink(
                    tr("New", "Заново"),
                    accent,
                ) { startNewChat(messages) }
            }
        }
        Card(
            Modifier.fillMaxWidth().weight(1f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = decorPlate(palette?.cardBg ?: MaterialTheme.colorScheme.surface)),
            border = BorderStroke(1.dp, palette?.cardBorder ?: accent.copy(0.4f))
        ) {
            Box(Modifier.fillMaxSize()) {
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
                        // Only RU is tested, so TRANSLATE shows the same intro as JA.
                        Text(
                            if (mode == ChatMode.RU) introTextLlm else introTextJa,
                            color = onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                } else cardContent(
                    installed, engineOk, messages, model, palette, onSurfaceVariant, mode,
                    listState, accent, onSurface, showFurigana, lang, scope, selectedIndex,
                    sending, this,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Input field with the send/stop button.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val inputText = input.value; val shape = RoundedCornerShape(8.dp); val ts = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp)
            val kbOpts = KeyboardOptions(imeAction = ImeAction.Send)
            // The lambda captures these values, so it is rebuilt when they change; a mode switch
            // yields a different list object. input and sending are remembered holders that stay
            // the same, so they are not keys. Inside onSend, this is the KeyboardActionScope.
            val onKb = remember(messages, mode, lang, model, scope) {
                KeyboardActions(onSend = {
                    onSendChat(messages, mode, lang, model, scope, input, sending, this)
                })
            }
            val fc = decorInput(palette?.inputBg ?: MaterialTheme.colorScheme.surface); val unfc = palette?.searchBorder ?: MaterialTheme.colorScheme.outline
            val fieldColors = OutlinedTextFieldDefaults.colors(focusedContainerColor = fc, unfocusedContainerColor = fc, focusedBorderColor = accent, unfocusedBorderColor = unfc)
            OutlinedTextField(
                inputText, { onInputChanged(input, it) }, modifier = blockTabSwipe(Modifier.weight(1f), model), textStyle = ts,
                placeholder = { placeholderText(mode) },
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
                        // One handler for both roles; whether it sends or stops is decided from
                        // sending.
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
            Button(onClick = onBackToText, shape = RoundedCornerShape(8.dp), colors = mutedBtn, contentPadding = PaddingValues(horizontal = 12.dp)) {}
            // Fixed left-to-right order JA, RU, TRANSLATE. The JA label is the same in both UI
            // languages.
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
                    // Receives both the current and the picked mode, so picking the current pill
                    // can be told apart from a real switch.
                    onModePicked(mode, m)
                }
            }
        }
    }
}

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
        Text(text, color = if (selected) Color.White else onSurface, fontSize = 12.sp, maxLines = 1)
    }
}
