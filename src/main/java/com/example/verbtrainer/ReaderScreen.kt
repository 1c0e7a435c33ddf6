/*
 * Builds the reader page: text is typed or pasted in an edit view, then shown with readings, read
 * aloud with karaoke highlighting, translated, checked for level, or replaced by a
 * server-generated text. All screen state lives in `MutableState` holders created in
 * `ReaderScreen`. Those holders are passed by reference to `runGenerate`, `generateFromTargets`,
 * `translateReader` and `checkReader`, which write results back through the small setters, so the
 * UI recomposes when a coroutine finishes. `text` drives `shown` through an effect, and `shown`
 * drives the speech plan, so a change to the text flows into display, speech and word marks.
 * `editing` switches between the input field and the reading view; `chatOpen` replaces the whole
 * page with the chat pane.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Ruby blocks `（…）` of the reader text: stripped before the text goes to the level check. */
internal val FURI_PAREN = Regex("""（[^）]*）""")

/**
 * Speech tag of this screen: `speaking` compares `JapaneseTts.speakingTag` against it, and
 * `karaokeSelectionFor` uses it to tie highlighting to this screen's speech only.
 */
private const val TTS_TAG_READER = "reader#"

/** The reader text as it stands in the screen's state. */
internal fun MutableState<String>.readerText(): String = value

/**
 * Each setter writes its argument into the given holder; anything in composition that reads that
 * holder then recomposes.
 */
internal fun setGenError(genError: MutableState<String?>, msg: String?) { genError.value = msg }
internal fun setChecking(checking: MutableState<Boolean>, on: Boolean) { checking.value = on }
internal fun setCheckResult(
    checkResult: MutableState<AuthService.ReaderCheckResult.Ok?>,
    res: AuthService.ReaderCheckResult.Ok?,
) { checkResult.value = res }
internal fun setTranslating(translating: MutableState<Boolean>, on: Boolean) { translating.value = on }
internal fun setTranslation(translation: MutableState<String?>, tr: String?) { translation.value = tr }
internal fun setReaderText(text: MutableState<String>, t: String) { text.value = t }
internal fun setShowInlineTr(showInlineTr: MutableState<Boolean>, on: Boolean) { showInlineTr.value = on }
internal fun setShowTranslation(showTranslation: MutableState<Boolean>, on: Boolean) { showTranslation.value = on }

/**
 * Starts a generation in [scope]: [custom] is the topic (empty: none), [words] the target words.
 * A new text replaces the old one and leaves edit mode; an error goes to [genError].
 */
@Suppress("LocalVariableName")
internal fun runGenerate(
    scope: CoroutineScope,
    genError: MutableState<String?>,
    generating: MutableState<Boolean>,
    vm: QuizViewModel,
    ru: Boolean,
    errQuota: String,
    errSession: String,
    errNetwork: String,
    errTimeout: String,
    errUnavailable: String,
    lastTargets: MutableState<List<String>?>,
    myWordsOn: MutableState<Boolean>,
    text: MutableState<String>,
    translation: MutableState<String?>,
    showInlineTr: MutableState<Boolean>,
    showTranslation: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    restyleNote: MutableState<String>,
    restyleStyleName: MutableState<String>,
    restyleBackup: MutableState<String?>,
    custom: String,
    words: List<String>,
): Job {
    // The old error is cleared before the request starts, so a stale message does not stay on
    // screen while the new generation runs.
    setGenError(genError, null)
    // Set before the coroutine launches, so the create button turns into the cancel button and the
    // progress bar shows right away.
    generating.value = true
    return scope.launch {
        val res = AuthService.generateReaderText(
            vm.accountToken, vm.readerLevel, emptyList(), lang = if (ru) "ru" else "en",
            topic = custom, targetWords = words,
        )
        // Reset on both the Ok and Err branches. A cancelled job never gets here, so the cancel
        // button resets the flag itself.
        generating.value = false
        when (res) {
            is AuthService.ReaderGenResult.Ok -> {
                // Replacing the text triggers the `text.value` effects, which rebuild `shown` and
                // clear `checkResult` for the new text.
                setReaderText(text, res.text)
                // A blank server translation becomes null, so the translation block below renders
                // nothing for it.
                setTranslation(translation, res.translation.ifBlank { null })
                // Both translation views start hidden for the new text.
                setShowInlineTr(showInlineTr, false); setShowTranslation(showTranslation, false)
                // The new text opens in the reading view, not the input field.
                editing.value = false
                // An empty word list is stored as null, so a topic-only generation records no
                // targets.
                lastTargets.value = words.ifEmpty { null }
                // The picked words are marked in the new text.
                if (words.isNotEmpty()) myWordsOn.value = true
                // The restyle note, style name and backup belong to the previous text and are
                // dropped with it.
                restyleNote.value = ""; restyleStyleName.value = ""; restyleBackup.value = null
            }
            is AuthService.ReaderGenResult.Err -> {
                // Maps the error kind to a localized message; any kind not listed, for example
                // "auth", falls to `errUnavailable`.
                val msg = when (res.kind) {
                    "quota" -> errQuota
                    "session" -> errSession
                    "network" -> errNetwork
                    "timeout" -> errTimeout
                    else -> errUnavailable
                }
                setGenError(genError, msg)
            }
        }
    }
}

/**
 * Page 3: the reader. Text typed or pasted (or generated on the server from the target words or
 * a topic) shows with furigana; a tapped word opens its mini card; the text can be read aloud
 * with karaoke highlighting, translated and checked for its JLPT level.
 */
@Composable
fun ReaderScreen(vm: QuizViewModel) {
    // Chooses the interface language of the messages and the language code sent to the server.
    val ru = vm.uiLang == AppLanguage.RU
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // The text, edit mode and topic use `rememberSaveable`, so they survive activity recreation;
    // the `remember` states below start fresh after it.
    val text = rememberSaveable { mutableStateOf("") }
    val editing = rememberSaveable { mutableStateOf(true) }
    val topic = rememberSaveable { mutableStateOf("") }
    val genError = remember { mutableStateOf<String?>(null) }
    val generating = remember { mutableStateOf(false) }
    val translating = remember { mutableStateOf(false) }
    val checking = remember { mutableStateOf(false) }
    val translation = remember { mutableStateOf<String?>(null) }
    val showInlineTr = remember { mutableStateOf(false) }
    val showTranslation = remember { mutableStateOf(false) }
    val checkResult = remember { mutableStateOf<AuthService.ReaderCheckResult.Ok?>(null) }
    val lastTargets = remember { mutableStateOf<List<String>?>(null) }
    val myWordsOn = remember { mutableStateOf(false) }
    val restyleNote = remember { mutableStateOf("") }
    val restyleStyleName = remember { mutableStateOf("") }
    val restyleBackup = remember { mutableStateOf<String?>(null) }
    // Holds the running generation so the cancel button can stop it.
    var genJob by remember { mutableStateOf<Job?>(null) }
    var confirmClear by remember { mutableStateOf(false) }
    var chatOpen by rememberSaveable { mutableStateOf(false) }

    // Messages are resolved here while composing and handed to the coroutines as plain strings.
    val errQuota = tr("Daily limit reached. Try again tomorrow.", "Дневной лимит исчерпан. Попробуйте завтра.")
    val errSession = tr("Sign in to use this.", "Войдите, чтобы пользоваться этим.")
    val errNetwork = tr("No connection.", "Нет соединения.")
    val errTimeout = tr("The server took too long.", "Сервер не ответил вовремя.")
    val errUnavailable = tr("Service unavailable.", "Сервис недоступен.")
    val errNotJp = tr("This doesn't look like Japanese text.", "Это не похоже на японский текст.")
    val errNoTargets = tr("No words to practise yet.", "Пока нет слов для тренировки.")

    // The effect's result is disposed when the screen leaves composition.
    DisposableEffect(Unit) { StopReaderTtsOnDispose() }

    // A text shared into the app opens here, ready to read.
    LaunchedEffect(vm.readerIncomingText) {
        // The incoming text is consumed once: it is set to null after copying. The key change this
        // causes reruns the effect, but the null check then skips it.
        vm.readerIncomingText?.let {
            text.value = it
            editing.value = false
            translation.value = null; checkResult.value = null
            vm.readerIncomingText = null
        }
    }

    // Plain text gets its readings from the morphological analyzer; text with ruby stays as is.
    var shown by remember { mutableStateOf("") }
    // Runs on every text change. `shown` first gets the raw text, so something is visible while
    // analysis runs, and the level check is cleared because it described the old text.
    LaunchedEffect(text.value) {
        val t = text.value
        shown = t
        checkResult.value = null
        // Text already holding a `（` is taken as ruby-marked and left alone. Otherwise each line
        // is analyzed separately: "今日は\n\n晴れ" keeps its blank middle line, and a line whose
        // `tokenize` returns null stays unchanged.
        if (t.isNotBlank() && !t.contains('（')) {
            val lines = t.split("\n").map { ln ->
                if (ln.isBlank()) ln
                else MorphAnalyzer.tokenize(ln)?.let { MorphAnalyzer.furiganaFor(ln, it) } ?: ln
            }
            shown = lines.joinToString("\n")
        }
    }
    // Words the learner studies, marked in the text.
    var myWords by remember { mutableStateOf<QuizViewModel.ReaderMyWords?>(null) }
    // Keyed on both the text and the toggle, so marks are recomputed when either changes and
    // dropped when the toggle is off or the text is blank.
    LaunchedEffect(text.value, myWordsOn.value) {
        myWords = if (myWordsOn.value && text.value.isNotBlank())
            vm.readerMyWords(text.value.split("\n").joinToString("\n") { jpPlainLine(it) }) else null
    }

    // The on-device chat takes the page until its back button.
    if (chatOpen) {
        // The pane's trailing lambda is its back action, which closes the chat.
        Box(Modifier.fillMaxSize().padding(16.dp)) {
            ReaderChatPane(
                vm, null, MaterialTheme.colorScheme.primary, LocalShowFurigana.current,
                ButtonDefaults.filledTonalButtonColors(),
            ) { chatOpen = false }
        }
        // Returning here skips the whole reader, including the clear dialog, while the chat is
        // open.
        return
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(tr("Reader · level ", "Чтение · уровень ") + vm.readerLevel, style = MaterialTheme.typography.titleMedium)
        // Generation: from a topic, or (topic empty) from the target words.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The topic field: a trimmed non-empty topic generates from the topic, and an empty
            // one generates from the learner's target words.
            OutlinedTextField(
                value = topic.value,
                onValueChange = { topic.value = it },
                placeholder = ComposableSingletonsReaderScreen.topicPlaceholder,
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.size(8.dp))
            if (generating.value) {
                // Cancels the job and clears `generating` directly, because the cancelled
                // coroutine never reaches its own reset.
                OutlinedButton(onClick = {
                    genJob?.cancel(); generating.value = false
                }, content = ComposableSingletonsReaderScreen.cancelGenerateLabel)
            } else {
                // A topic of only spaces trims to empty and falls to the target-word path. That
                // path runs in a coroutine stored as `genJob`, so cancel covers it too; a topic
                // calls `runGenerate` with no words.
                OutlinedButton(onClick = {
                    val custom = topic.value.trim()
                    if (custom.isEmpty()) {
                        genJob = scope.launch {
                            generateFromTargets(
                                vm, errNoTargets, genError, scope, generating, ru,
                                errQuota, errSession, errNetwork, errTimeout, errUnavailable,
                                lastTargets, myWordsOn, text, translation, showInlineTr, showTranslation,
                                editing, restyleNote, restyleStyleName, restyleBackup,
                            )
                        }
                    } else {
                        genJob = runGenerate(
                            scope, genError, generating, vm, ru,
                            errQuota, errSession, errNetwork, errTimeout, errUnavailable,
                            lastTargets, myWordsOn, text, translation, showInlineTr, showTranslation,
                            editing, restyleNote, restyleStyleName, restyleBackup,
                            custom = custom, words = emptyList(),
                        )
                    }
                }, content = ComposableSingletonsReaderScreen.createLabel)
            }
            Spacer(Modifier.size(8.dp))
            OutlinedButton(onClick = { chatOpen = true }, content = ComposableSingletonsReaderScreen.chatLabel)
        }
        // A single bar serves generation, translation and checking.
        if (generating.value || translating.value || checking.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        genError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // In edit mode the field shows the raw `text.value`; paste and clear write it directly,
        // and both effects above react to it.
        if (editing.value) {
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                placeholder = ComposableSingletonsReaderScreen.textPlaceholder,
                modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    clipboard.getText()?.text?.let { text.value = it }
                }, content = ComposableSingletonsReaderScreen.pasteLabel)
                OutlinedButton(onClick = { text.value = "" }, content = ComposableSingletonsReaderScreen.clearInputLabel)
                // Leaves edit mode only for non-blank text, dropping the translation and check
                // result of what was there before.
                OutlinedButton(onClick = {
                    if (text.value.isNotBlank()) {
                        editing.value = false
                        translation.value = null; checkResult.value = null
                    }
                }, content = ComposableSingletonsReaderScreen.showLabel)
            }
        } else {
            // The speech plan is rebuilt only when `shown` changes, not on every recomposition.
            val plan = remember(shown) { buildSpeechPlan(shown) }
            // True only while this screen's own tag is speaking, so speech started elsewhere does
            // not turn this button into stop.
            val speaking = JapaneseTts.speakingTag == TTS_TAG_READER
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { editing.value = true }, content = { ComposableSingletonsReaderScreen.editIcon(this@Row) })
                // Copies the raw text with its furigana stripped, not the analyzed `shown`.
                IconButton(onClick = { clipboard.setText(AnnotatedString(MorphAnalyzer.stripFurigana(text.value))) },
                    content = { ComposableSingletonsReaderScreen.copyIcon(this@Row) })
                // The button toggles speech: while the reader speaks it stops, otherwise it speaks
                // the plan's text pieces under the reader tag.
                IconButton(onClick = {
                    if (speaking) JapaneseTts.stop() else JapaneseTts.speakAll(plan.map { it.text }, TTS_TAG_READER)
                }) {
                    Icon(if (speaking) AppIcons.stop else AppIcons.volumeUp, tr("Read aloud", "Прочитать вслух"), Modifier.size(18.dp))
                }
                // A tap while a translation runs is ignored. The flag is set before the coroutine
                // starts, so a quick second tap already sees it.
                IconButton(onClick = {
                    if (translating.value) return@IconButton
                    setTranslating(translating, true); setGenError(genError, null)
                    scope.launch {
                        translateReader(vm, ru, errQuota, errSession, errNetwork, errTimeout, errUnavailable,
                            text, translating, translation, showInlineTr, showTranslation, genError)
                    }
                }) { Icon(AppIcons.translate, tr("Translate", "Перевести"), Modifier.size(18.dp)) }
                // Same guard for the level check; the check also receives the not-Japanese message
                // that translation does not use.
                IconButton(onClick = {
                    if (checking.value) return@IconButton
                    setChecking(checking, true); setGenError(genError, null)
                    scope.launch {
                        checkReader(vm, ru, errQuota, errSession, errNetwork, errTimeout, errNotJp, errUnavailable,
                            text, checking, checkResult, genError)
                    }
                }) { Icon(AppIcons.check, tr("Check", "Проверить"), Modifier.size(18.dp)) }
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { confirmClear = true }, content = ComposableSingletonsReaderScreen.clearTextLabel)
            }
            val learnedColor = MaterialTheme.colorScheme.primary
            val studyingColor = MaterialTheme.colorScheme.tertiary
            // Each word's entries keep their first part and swap the learned flag for a colour:
            // primary for learned words, tertiary for words still studied. No data gives an empty
            // map.
            val marks = myWords?.marks?.mapValues { (_, l) ->
                l.map { (r, learned) -> r to if (learned) learnedColor else studyingColor }
            } ?: emptyMap()
            // The host supplies the tap callback that opens a word's mini card and highlights the
            // piece being spoken.
            WordMiniCardHost(vm, null, karaoke = karaokeSelectionFor(plan, TTS_TAG_READER)) { onWordTap ->
                TappableJapaneseText(
                    shown, 20.sp, MaterialTheme.colorScheme.onSurface,
                    onWordTap = onWordTap, wordMarks = marks, modifier = Modifier.fillMaxWidth(),
                )
            }
            // The translation shows when either flag is on and a translation exists.
            if (showInlineTr.value || showTranslation.value) translation.value?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp)
            }
            // Blank level or summary fields are skipped; each issue is printed as fragment, arrow,
            // suggestion, then comment.
            checkResult.value?.let { c ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (c.level.isNotBlank()) Text(tr("Level: ", "Уровень: ") + c.level, fontSize = 15.sp)
                    if (c.summary.isNotBlank()) Text(c.summary, fontSize = 14.sp)
                    c.issues.forEach { i -> Text("${i.fragment} → ${i.suggestion}  ${i.comment}", fontSize = 14.sp) }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }

    // Confirming stops speech, clears the text, translation and check result, and returns to edit
    // mode.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            text = { Text(tr("Clear the text?", "Очистить текст?")) },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    JapaneseTts.stop()
                    text.value = ""; translation.value = null; checkResult.value = null
                    editing.value = true
                }, content = ComposableSingletonsReaderScreen.clearConfirmLabel)
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }, content = ComposableSingletonsReaderScreen.cancelLabel)
            },
        )
    }
}
