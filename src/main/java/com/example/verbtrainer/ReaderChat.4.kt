package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Translation toggle for a chat message, translator start-up and clear actions, and the
// content shown in the reader chat card.

internal fun toggleTranslation(
    list: SnapshotStateList<ChatMsg>, s: String, scope: CoroutineScope, state: MutableState<Boolean>, state1: MutableState<Int>, i: Int) {
    // An index outside the list does nothing.
    val m = list.getOrNull(i) ?: return
    // An existing translation is only shown or hidden, with no new request.
    if (m.translation != null) {
        list[i] = m.copy(trShown = !m.trShown)
        return
    }
    // Only one translation runs at a time; a tap on any message while one is in flight is ignored.
    if (isTranslating(state) || translatingIndex(state1) >= 0) return
    // Japanese goes to s; any other language goes to Japanese.
    val to = if (m.lang == "ja") s else "ja"
    // The index is set before launching, so a second tap made while this request runs is turned
    // away by the check above.
    setTranslatingIndex(state1, i)
    scope.launch {
        val res = runCatching {
            LocalTranslator.translate(m.text, m.lang, to) { }.text
        }.getOrNull()
        // The busy index is cleared before the message check, so a removed or replaced message
        // still frees the slot for the next request.
        setTranslatingIndex(state1, -1)
        val cur = list.getOrNull(i)
        if (cur == null || cur.text != m.text) return@launch   // the message at i is gone or was replaced
        // A failed translation is stored as "⚠" and shown, so the next tap on this message only
        // toggles it and never retries.
        list[i] = if (res != null) cur.copy(translation = res.trim(), trShown = true)
                  else cur.copy(translation = "⚠", trShown = true)
    }
}

internal fun ensureTranslatorStarted(context: Context?, file: File?) {
    // The context must be non-null, or this throws.
    LocalTranslator.ensureStarted(context!!, file, TranslatorModels.adapter, TranslatorModels.loraDirs, null)
}

internal fun stopAndClearChat(list: SnapshotStateList<ChatMsg>) {
    // Speech is stopped first, so no audio keeps playing for messages that are gone.
    JapaneseTts.stop()
    list.clear()
}

@Composable
private fun ColumnScope.readerChatContent(
    file: File?, z: Boolean, list: MutableList<ChatMsg>, model: QuizViewModel, palette: DictPalette?, textColor: Color, mode: ChatMode, state: LazyListState, l: Color, l1: Color, z1: Boolean, s: String, scope: CoroutineScope, state1: MutableState<Int>, state2: MutableState<Int>
) {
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
        WordMiniCardHost(model, palette, false, null) { w, v, anchor ->
            readerChatWordCardContent(
                state, list, mode, palette, l, l1, textColor, z1, s, scope, state1, state2, w, v, anchor,
            )
        }
    }
}
