package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Text size of card section bodies, in sp. */
const val BODY_TS = 14

/** Serif face for the big Japanese forms in the form detail card. */
val JpSerif: FontFamily = FontFamily.Serif

/** Main and secondary ink of the form detail card. */
val DkText = Color(0xFF241026)
val DkTextSub = Color(0xFF6E5C76)

/**
 * How a matrix cell is spoken: maps the shown form to the text the speech engine gets (the
 * noun card provides one that reads the word's kanji by its reading, [formSpeech]).
 */
val LocalFormSpeech = staticCompositionLocalOf<(String) -> String> { { it } }

/**
 * The form [text] of the word [kanji] read [reading], as speech text: the kanji stem of the word
 * is replaced by the reading's stem (食べました → たべました), so speech never guesses a reading.
 */
fun formSpeech(text: String, kanji: String, reading: String): String {
    if (kanji.isBlank() || reading.isBlank() || kanji == reading) return text
    // Common kana tail of the written word and its reading (食べる / たべる → べる).
    var tail = 0
    while (tail < kanji.length && tail < reading.length &&
        kanji[kanji.length - 1 - tail] == reading[reading.length - 1 - tail]) tail++
    val kanjiStem = kanji.dropLast(tail)
    val readingStem = reading.dropLast(tail)
    return if (kanjiStem.isNotEmpty() && text.startsWith(kanjiStem)) readingStem + text.removePrefix(kanjiStem) else text
}

/** A form written with kanji is drawn larger and bold in the form card. */
fun kanjiBold(text: String): Boolean = text.any { isIdeograph(it) }

/** Ink of a form in the form card: the palette's card text, the accent for kanji forms. */
@Composable
fun kanjiColor(text: String): Color {
    val p = dictPalette(LocalAppTheme.current)
    return if (kanjiBold(text)) p?.cardText ?: DkText else p?.cardText2 ?: DkTextSub
}

/** The written form of a matrix row (its affirmative). */
val MatrixRowData.kanji: String get() = affirmative

/** The reading line of a matrix row: its reading when it has one, else the form itself. */
val MatrixRowData.hiragana: String get() = reading.ifBlank { affirmative }

/** Fades and slides a card section in after [delay] ms, so sections appear top to bottom. */
@Composable
fun AnimatedSection(delay: Int, content: @Composable ColumnScope.() -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(delay.toLong())
        progress.animateTo(1f, tween(220))
    }
    Column(
        Modifier
            .fillMaxWidth()
            .graphicsLayer {
                alpha = progress.value
                translationY = (1f - progress.value) * 12.dp.toPx()
            },
        content = content
    )
}

/** Column heads of a conjugation matrix: form, affirmative, negative. */
@Composable
fun MatrixHeaderRow() {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.bandText ?: MaterialTheme.colorScheme.primary
    Row(
        Modifier.fillMaxWidth().background(p?.band ?: Color(0xFFF6EEFA)).padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(tr("Form", "Форма"), Modifier.weight(1f), color = ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(tr("affirm.", "утверд."), Modifier.weight(1f), color = ink, fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Text(tr("neg.", "отрицат."), Modifier.weight(1f), color = ink, fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
    }
}

/**
 * The rows of a conjugation matrix: form name, affirmative and negative forms. Tapping a row hands
 * it to [onRowClick]; a long press on a form speaks it (through [LocalFormSpeech]).
 */
@Composable
fun ConjMatrixBody(rows: List<MatrixRowData>, onRowClick: (MatrixRowData) -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val speech = LocalFormSpeech.current
    Column(Modifier.fillMaxWidth()) {
        rows.forEachIndexed { i, row ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(if (i % 2 == 1) p?.zebra ?: Color(0xFFFBF8FD) else Color.Transparent)
                    .clickable { onRowClick(row) }
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(row.formName, Modifier.weight(1f), color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp, fontWeight = if (row.highlight) FontWeight.SemiBold else FontWeight.Normal)
                MatrixCell(row.affirmative, p?.cardText ?: MaterialTheme.colorScheme.onSurface, speech)
                MatrixCell(row.negative, p?.cardError ?: Color(0xFF8B1A3A), speech)
            }
            if (i < rows.size - 1) HorizontalDivider(thickness = 0.5.dp, color = (p?.cardBorder ?: Color(0xFFF5F4ED)))
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.MatrixCell(form: String, color: Color, speech: (String) -> String) {
    // A row with a form gap (or no negative) shows an empty cell.
    Text(
        form.ifBlank { "–" },
        Modifier.weight(1f).clickable(enabled = form.isNotBlank()) { JapaneseTts.speak(speech(form), form) },
        color = color, fontSize = 15.sp, textAlign = TextAlign.Center
    )
}

/** The note on a form the verb lacks ([VerbFormGap]): its title and the verb's own sentence. */
@Composable
fun FormGapNote(gap: VerbFormGap) {
    val lang = LocalStrings.current.lang
    val p = dictPalette(LocalAppTheme.current)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(p?.noteWarnBg ?: Color(0xFFFBF1E6))
            .padding(10.dp)
    ) {
        Text(gap.title(lang), color = Color(0xFF7A5A2A), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(2.dp))
        Text(gap.note(lang), color = Color(0xFF7A5A2A), fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/** Small section label inside a form popup ("Formation", …). */
@Composable
fun MasuSecLabel(text: String) {
    Text(text, color = dictPalette(LocalAppTheme.current)?.bandText ?: Color(0xFF8E5BA6),
        fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * One row of a small conjugation table in a form popup: the [label] (tense and sign) and the
 * [forms]; [showPos] / [showNeg] colour the forms as affirmative or negative.
 */
@Composable
fun TaiConjRow(label: String, forms: String, showNeg: Boolean, showPos: Boolean) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = when {
        showNeg -> p?.cardError ?: Color(0xFF8B1A3A)
        showPos -> p?.cardText ?: Color(0xFF241026)
        else -> p?.cardText2 ?: Color(0xFF6E5C76)
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(0.45f), color = p?.cardText2 ?: Color(0xFF6E5C76), fontSize = 12.sp)
        Box(Modifier.weight(0.55f)) {
            Text(forms, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** The transitivity line of the verb card; a tap opens the transitivity theory. */
@Composable
fun TransitivityCard(entity: VerbEntity, onClick: () -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val text = when (entity.transitivity) {
        "他", "他動詞" -> tr("Transitive (他動詞): takes を", "Переходный (他動詞): требуется を")
        "自", "自動詞" -> tr("Intransitive (自動詞): takes が", "Непереходный (自動詞): требуется が")
        "他自", "自他", "自他動詞" -> tr("Transitive and intransitive (自他動詞): を or が",
            "Переходный и непереходный (自他動詞): を или が")
        else -> entity.transitivity
    }
    Column(
        Modifier.fillMaxWidth().padding(top = 10.dp).clip(RoundedCornerShape(10.dp))
            .background(p?.exampleBg ?: Color(0xFFF6EEFA)).clickable { onClick() }.padding(10.dp)
    ) {
        Text(text, color = p?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = BODY_TS.sp)
        if (entity.pairWord.isNotBlank()) {
            Text(tr("Pair: ", "Пара: ") + entity.pairWord, color = p?.cardText2 ?: Color(0xFF6E5C76), fontSize = 12.sp)
        }
    }
}
