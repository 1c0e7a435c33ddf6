package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The body of one row of a reference pane's card (AbbrItemContent, WaseiPaneItem,
 * LivePaneItemContent, YojiPaneItemContent): [head] large, [sub] under it, [body] and [note] below.
 */
@Composable
private fun RefCardRow(head: String, sub: String, body: String, note: String = "") {
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(head, color = text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        if (sub.isNotEmpty()) Text(sub, color = muted, fontSize = 13.sp)
        if (body.isNotEmpty()) Text(body, color = text, fontSize = 14.sp)
        if (note.isNotEmpty()) Text(note, color = muted, fontSize = 12.sp)
    }
}

/** An abbreviation: short form and reading, its full form, meaning and note. */
@Composable
fun AbbrRow(vm: QuizViewModel, item: Abbreviations.Item) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    RefCardRow(
        "${item.short}  ${item.reading}",
        if (item.fullReading.isEmpty()) item.full else "${item.full}（${item.fullReading}）",
        if (ru) item.ru else item.en,
        if (ru) item.noteRu else item.noteEn,
    )
}

/** A wasei-eigo word: its source, what it means in Japanese and what the English says. */
@Composable
fun WaseiRow(vm: QuizViewModel, item: WaseiEigo.Word) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    RefCardRow(
        item.word,
        item.source,
        if (ru) item.jaRu else item.jaEn,
        listOf(if (ru) item.enRu else item.enEn, if (ru) item.noteRu else item.noteEn).filter { it.isNotEmpty() }.joinToString("\n"),
    )
}

/** A live-speech word as shown, its reading, meaning and the word's note ([note], null for none). */
@Composable
fun LiveRow(vm: QuizViewModel, w: LiveSpeech.Word, note: String?) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    RefCardRow(w.shown, w.shownReading ?: w.reading, if (ru) w.ru else w.en, note.orEmpty())
}

/** A yojijukugo or proverb: word and reading, its meaning, literal sense and note. */
@Composable
fun YojiRow(vm: QuizViewModel, item: YojiKotowaza.Item) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    RefCardRow(
        "${item.word}  ${item.reading}",
        if (ru) item.literalRu else item.literalEn,
        if (ru) item.meaningRu else item.meaningEn,
        if (ru) item.noteRu else item.noteEn,
    )
}
