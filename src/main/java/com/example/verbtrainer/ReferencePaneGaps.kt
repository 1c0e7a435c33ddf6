package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Parts the reference panes' item files call and no file declares, written from their callers.

/**
 * An example sentence of a reference article: the Japanese (ruby markup, [emphasize] marked) over
 * its translation; a blank translation leaves only the Japanese.
 */
@Composable
fun OnoCExample(vm: QuizViewModel, jp: String, translation: String, emphasize: String?) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp)) {
        TappableJapaneseText(jp, 15.sp, ink, emphasize = emphasize?.ifBlank { null })
        if (translation.isNotBlank()) Text(translation, color = muted, fontSize = 12.sp, lineHeight = 15.sp)
    }
}

/**
 * A particle's example: [jp] with [particle] marked, under it the translation. [compact] draws the
 * sentence smaller (the pair pages); [kanaOnly]: the marked particle stands in kana (every particle does).
 */
@Composable
fun ParticleExample(
    vm: QuizViewModel, jp: String, translation: String, particle: String, center: Boolean,
    kanaOnly: Boolean = false, compact: Boolean = false,
) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        TappableJapaneseText(jp, if (compact) 14.sp else 15.sp, ink, center = center, emphasize = particle.ifBlank { null })
        if (translation.isNotBlank()) Text(translation, color = muted, fontSize = 12.sp, lineHeight = 15.sp)
    }
}

/** Body text of an onomatopoeia article. */
@Composable
fun OnoCText(text: String) {
    val p = dictPalette(LocalAppTheme.current)
    Text(text, color = p?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, lineHeight = 17.sp)
}

/** A usage-pattern chip of an onomatopoeia sense; [accent] draws it in the menu accent. */
@Composable
fun OnoArticleChip(label: String, accent: Boolean) {
    val p = dictPalette(LocalAppTheme.current)
    val border = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val shape = RoundedCornerShape(10.dp)
    Text(
        label,
        Modifier.clip(shape).border(1.dp, border, shape).padding(horizontal = 8.dp, vertical = 2.dp),
        color = if (accent) LocalMenuStyle.current.accent else p?.cardText ?: MaterialTheme.colorScheme.onSurface,
        fontSize = 12.sp,
    )
}

/** The label of a usage pattern: the pattern as the data writes it (e.g. わくわくする). */
fun onoPatternLabel(pattern: String, ru: Boolean): String = pattern

/**
 * One block of an onomatopoeia article: a bordered card with its [title] band (tappable when
 * [onClick] is given) over [content].
 */
@Composable
fun OnoCGroup(title: String, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val border = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val bg = p?.cardBg ?: MaterialTheme.colorScheme.surface
    val shape = RoundedCornerShape(8.dp)
    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp).border(1.dp, border, shape).clip(shape).background(bg)) {
        Row(
            Modifier.fillMaxWidth().background(lerp(bg, border, 0.35f))
                .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = LocalMenuStyle.current.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/** The tap on a ko-so-a-do word: the word goes to the mini card host, with no reading hint. */
internal class KosoadoPaneWordTap(
    private val word: String,
    private val onWordTap: (String, String?, String?) -> Unit,
) : () -> Unit {
    override fun invoke() = onWordTap(word, null, null)
}

/** The example of an open ko-so-a-do row: the sentence with the row's word marked, and its translation. */
@Composable
fun KosoadoExample(vm: QuizViewModel, row: KosoadoRow, ru: Boolean) {
    OnoCExample(vm, row.exJp, if (ru) row.exRu else row.exEn, row.exWord)
}

/** A reading of a counter table, spoken on tap. */
@Composable
fun CounterSpeak(text: String) {
    val p = dictPalette(LocalAppTheme.current)
    SpeakButton(text, p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, size = 18.dp)
}

/** A counter row's reading changes: the counter's table from [Counters] (shifts and note). */
@Composable
fun CounterShiftsBlock(word: String, kana: String, modifier: Modifier = Modifier) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    val shifts = Counters.readingShifts[word].orEmpty()
    val note = Counters.notes[word]?.let { if (ru) it.first else it.second }
    if (shifts.isEmpty() && note == null) return
    ReferenceCounterTable(word, kana, shifts, note, modifier)
}

/** The three keigo levels of the verb table, in its column order, each with its Japanese name. */
val KEIGO_LABELS: List<Pair<KeigoLevel, String>> = listOf(
    KeigoLevel.SONKEI to "尊敬語",
    KeigoLevel.KENJOU to "謙譲語",
    KeigoLevel.TEINEI to "丁寧語",
)

/** A verb's forms of one level; the plain level is its dictionary form. */
fun formsOf(verb: KeigoVerb, level: KeigoLevel): List<KeigoForm> = when (level) {
    KeigoLevel.PLAIN -> listOf(verb.plain)
    KeigoLevel.SONKEI -> verb.sonkei
    KeigoLevel.KENJOU -> verb.kenjou
    KeigoLevel.TEINEI -> verb.teinei
}

/** The colour of a keigo level: respectful red, humble blue, polite green, plain the card text. */
@Composable
fun keigoColor(level: KeigoLevel): androidx.compose.ui.graphics.Color = when (level) {
    KeigoLevel.SONKEI -> androidx.compose.ui.graphics.Color(0xFFB5475A)
    KeigoLevel.KENJOU -> androidx.compose.ui.graphics.Color(0xFF3D6FB5)
    KeigoLevel.TEINEI -> androidx.compose.ui.graphics.Color(0xFF3C8C5A)
    KeigoLevel.PLAIN -> dictPalette(LocalAppTheme.current)?.cardText ?: MaterialTheme.colorScheme.onSurface
}

/** One block of the keigo pane: a bordered card around [content]. */
@Composable
fun KeigoCGroup(content: @Composable ColumnScope.() -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val border = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val shape = RoundedCornerShape(8.dp)
    Column(
        Modifier.fillMaxWidth().border(1.dp, border, shape).clip(shape).background(p?.cardBg ?: MaterialTheme.colorScheme.surface),
        content = content,
    )
}

/** A paragraph of the keigo pane, justified. */
@Composable
fun KeigoParagraph(text: String, modifier: Modifier = Modifier) {
    val p = dictPalette(LocalAppTheme.current)
    JustifiedText(text, fontSize = 13.sp, color = p?.cardText ?: MaterialTheme.colorScheme.onSurface, modifier = modifier, lineHeight = 18.sp)
}

/**
 * A keigo rule's example: the sentence with [emphasize] marked over its translation, inside
 * [modifier]; [leadingBar]: the modifier draws a bar at the left edge, and the text keeps clear of it.
 */
@Composable
fun KeigoCExample(
    vm: QuizViewModel, jp: String, translation: String, emphasize: String,
    modifier: Modifier = Modifier, leadingBar: Boolean = false,
) {
    val p = dictPalette(LocalAppTheme.current)
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    Column(modifier.fillMaxWidth()) {
        Column(if (leadingBar) Modifier.padding(start = 4.dp) else Modifier) {
            TappableJapaneseText(jp, 14.sp, ink, emphasize = emphasize.ifBlank { null })
            if (translation.isNotBlank()) Text(translation, color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 15.sp)
        }
    }
}

/** The radicals pane's opening lines. */
@Composable
fun RadicalIntro() {
    val p = dictPalette(LocalAppTheme.current)
    Text(
        tr("Radicals are the parts kanji are ordered by in dictionaries; each lists the dictionary's kanji written with it.",
            "Ключи – части, по которым кандзи упорядочены в словарях; у каждого – кандзи словаря с этим ключом."),
        Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 17.sp,
    )
}
