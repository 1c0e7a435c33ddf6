package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The reading line of the card header: with [enabled] and a [pitchAccent] pattern, the kana with
 * their pitch line ([PitchAccentLine]); else the plain kana.
 */
@Composable
fun PitchAccentInlineLabel(
    pitchAccent: String?,
    baseText: String,
    baseTextSp: TextUnit,
    textColor: Color,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    if (enabled && !pitchAccent.isNullOrBlank()) {
        PitchAccentLine(baseText, pitchAccent, textColor, modifier, textSize = baseTextSp,
            lineHeight = (baseTextSp.value * 1.6f).sp)
    } else {
        Text(baseText, modifier, color = textColor, fontSize = baseTextSp)
    }
}

/** The translation under the card header, marked by an accent bar on its left. */
@Composable
fun TranslationAccentBox(content: @Composable () -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(p?.groupCurBorder ?: MaterialTheme.colorScheme.primary))
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f).padding(vertical = 2.dp)) { content() }
    }
}

/** The note of the word [kanji] read [hiragana] (assets/word_notes.csv or its download). */
internal suspend fun loadWordNote(context: Context, kanji: String, hiragana: String): WordNote? =
    WordNoteLoader(context, kanji, hiragana)()

/** The counter's irregular readings ([shiftsJa]) and its note from [Counters]. */
@Composable
fun CounterShiftsBlock(kanji: String, shiftsJa: String) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val sub = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth()) {
        Text(tr("Irregular readings", "Особые чтения"), color = sub, fontSize = 12.sp)
        Text(shiftsJa, color = ink, fontSize = 14.sp)
        Counters.notes[kanji]?.let { (ru, en) ->
            Spacer(Modifier.height(4.dp))
            Text(if (LocalStrings.current.lang == AppLanguage.RU) ru else en, color = sub, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/** The onomatopoeia entry of [word] with its data; null when it has none. */
internal suspend fun findOnoEntry(ctx: Context, word: String): Pair<OnoEntry, OnomatopoeiaData>? =
    OnomatopoeiaLoader(ctx, word)()

/** Title, summary and the "in the reference" link of a card block. */
@Composable
internal fun RefCardBlock(title: String, body: String, note: String, onOpen: () -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val sub = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(title, color = ink, fontSize = BODY_TS.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
        if (body.isNotBlank()) Text(body, color = ink, fontSize = 13.sp, lineHeight = 18.sp)
        if (note.isNotBlank()) Text(note, color = sub, fontSize = 12.sp, lineHeight = 17.sp)
        Text(tr("In the reference →", "В справочнике →"), color = LocalMenuStyle.current.accent, fontSize = 12.sp,
            modifier = Modifier.padding(top = 2.dp).clickable(onClick = onOpen))
    }
}

@Composable
internal fun ruEn(ru: String, en: String) = pickRuEn(LocalStrings.current.lang == AppLanguage.RU, ru, en)

private fun pickRuEn(isRu: Boolean, ru: String, en: String) = if (isRu) ru.ifBlank { en } else en.ifBlank { ru }

/** The word's onomatopoeia entry; the link opens it in the onomatopoeia reference. */
@Composable
fun OnoCardBlock(vm: QuizViewModel, entry: OnoEntry, data: OnomatopoeiaData) {
    RefCardBlock(tr("Onomatopoeia · ", "Ономатопея · ") + entry.w, ruEn(entry.shortRu, entry.shortEn),
        ruEn(entry.noteRu, entry.noteEn)) { vm.onoArticleRequest = entry.w }
}

/** The honorific forms the word is; the link opens the keigo reference. */
@Composable
fun KeigoCardBlock(vm: QuizViewModel, hits: List<Pair<KeigoVerb, KeigoLevel>>) {
    val isRu = LocalStrings.current.lang == AppLanguage.RU
    val plain = tr("plain", "обычная")
    val sonkei = tr("respectful (尊敬語)", "почтительная (尊敬語)")
    val kenjou = tr("humble (謙譲語)", "скромная (謙譲語)")
    val teinei = tr("polite (丁寧語)", "вежливая (丁寧語)")
    val body = hits.map { (v, l) ->
        val level = when (l) {
            KeigoLevel.PLAIN -> plain
            KeigoLevel.SONKEI -> sonkei
            KeigoLevel.KENJOU -> kenjou
            KeigoLevel.TEINEI -> teinei
        }
        "${v.plain.text} – ${pickRuEn(isRu, v.meaningRu, v.meaningEn)}: $level"
    }.joinToString("\n")
    RefCardBlock(tr("Keigo", "Кэйго"), body, "") { vm.keigoArticleRequest = hits.first().first.plain.text }
}

/** The same-reading kanji groups the word belongs to; the link opens the iji-doukun reference. */
@Composable
fun IjiCardBlock(vm: QuizViewModel, hits: List<Pair<IjiGroup, IjiMember>>) {
    val isRu = LocalStrings.current.lang == AppLanguage.RU
    val body = hits.map { (g, m) -> "${g.reading}: ${m.word} – ${pickRuEn(isRu, m.meaningRu, m.meaningEn)}" }.joinToString("\n")
    RefCardBlock(tr("Same reading, other kanji", "Одно чтение – разные кандзи"), body,
        hits.firstOrNull()?.let { ruEn(it.first.noteRu, it.first.noteEn) } ?: "") {
        vm.ijiArticleRequest = hits.first().second.word
    }
}

/** The word's wasei-eigo entry; the link opens it in the reference. */
@Composable
fun WaseiCardBlock(vm: QuizViewModel, hit: Pair<WaseiEigo.Group, WaseiEigo.Word>) {
    val (g, w) = hit
    RefCardBlock(ruEn(g.titleRu, g.titleEn) + " · " + w.word, ruEn(w.jaRu, w.jaEn), ruEn(w.enRu, w.enEn)) {
        vm.waseiArticleRequest = w.word
    }
}

/** A dictionary entry as the browse card shows it: headword, written form, gloss and part of speech. */
data class DictionaryEntry(val lemma: String, val kanji: String, val gloss: String, val type: String = "")

/** The entry's part of speech as a label (shown when it has no gloss). */
fun entryTypeLabel(entry: DictionaryEntry): String = posDisplay(entry.type)

/** A grammar question as the card's verb-forms link reads it: its stem key and its source word. */
data class GrammarQuestion(val stemKey: String, val sourceWord: String)

// Verb-forms keys of the two grammar questions that have their own forms article.
internal const val GOLDEN_WORD = "黄金"
internal const val KOBUN_GOD_WORD = "神"

/** One translation line of a card: the language tag ([tag]) and the text. */
@Composable
fun RuEnLine(tag: String, text: String, isFirst: Boolean, bold: Boolean = false, italic: Boolean = false) {
    val p = dictPalette(LocalAppTheme.current)
    Row(Modifier.fillMaxWidth().padding(top = if (isFirst) 0.dp else 2.dp)) {
        Text(tag, color = if (tag == "RU") p?.ruTag ?: Color(0xFF8E5BA6) else p?.enTag ?: Color(0xFF5B7FA6),
            fontSize = 10.sp, modifier = Modifier.padding(end = 6.dp, top = 2.dp))
        Text(text, color = p?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, lineHeight = 18.sp,
            fontWeight = if (bold) androidx.compose.ui.text.font.FontWeight.SemiBold else null,
            fontStyle = if (italic) androidx.compose.ui.text.font.FontStyle.Italic else null)
    }
}
