package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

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
    val tokens = runCatching { MorphAnalyzer.tokenize(reply) }.getOrNull() ?: return@launch
    val furi = MorphAnalyzer.furiganaFor(reply, tokens)
    // Furigana is applied only if it adds annotations whose stripped form is exactly the reply.
    if (furi != reply && MorphAnalyzer.stripRuby(furi) == reply &&
        idx < list.size && list[idx].text == reply
    ) {
        list[idx] = list[idx].copy(furigana = furi)
    }
}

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
    // While a reply is streaming, new sends are ignored, so the placeholder stays the last entry
    // that idx points at.
    if (text.isEmpty() || busy.value) return
    if (LocalTranslator.state != LocalTranslator.State.READY) return
    // The input is cleared only after every early return, so a rejected send leaves the typed text
    // in place.
    setInputText(input, "")

    val srcLang = detectTranslatorLang(text) ?: defaultLang
    list.add(ChatMsg(true, text, srcLang))

    val replyLang = when (mode) {
        // Japanese input is translated to defaultLang; any other language is translated to
        // Japanese.
        ChatMode.TRANSLATE -> if (srcLang == "ja") defaultLang else "ja"
        ChatMode.JA -> "ja"
        ChatMode.RU -> "ru"
    }
    // Build the chat prompt BEFORE adding the streaming placeholder.
    val prompt = when (mode) {
        // list.toList() snapshots the history, which already holds the new user message but not
        // the empty reply placeholder.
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
    list.add(ChatMsg(false, "", replyLang, done = false))
    // idx is fixed now; every later write re-checks it against list.size in case the list shrank
    // meanwhile.
    val idx = list.size - 1
    busy.value = true

    scope.launch {
        var reply = ""
        // Each partial replaces the shown text rather than being appended to it.
        val onChunk = { partial: String ->
            reply = cleanReply(partial)
            if (idx < list.size) list[idx] = list[idx].copy(text = reply)
        }
        try {
            reply = if (mode == ChatMode.TRANSLATE) {
                LocalTranslator.translate(
                    text.take(600),
                    srcLang,
                    replyLang,
                    onPartial = onChunk,
                ).text
            } else {
                LocalTranslator.chat(prompt, maxTokens = 160, onPartial = onChunk).text
            }
            // The final text is cleaned again, since it can differ from the last streamed partial.
            reply = cleanReply(reply)
        } catch (c: CancellationException) {
            // keep whatever partial reply has arrived
        } catch (t: Throwable) {
            // show the error only if nothing has been streamed yet
            if (reply.isBlank()) reply = "⚠ ${t.message ?: t.toString()}"
        }
        // busy is cleared before the index check, so a shrunken list cannot leave sending blocked.
        busy.value = false
        if (idx >= list.size) return@launch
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
