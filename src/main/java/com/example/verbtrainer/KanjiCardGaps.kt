/*
 * Gathers the smaller pieces of the kanji card: its data records, state helpers, underline
 * modifiers, tag chip, radical head card and list card, plus the card dialog and its body.
 * KanjiCardDialog holds per-character state keyed on `data.char`, so the draft, level and loaded
 * mnemonic reset when another kanji opens. It shows SuggestWordDialog on request and hands
 * everything to KanjiCardDialogContent inside AnimatedCardDialog. KanjiCardDialogBody filters the
 * card's words by the selected reading and shows a part's mini card while one is set. Opening that
 * part's details clears the part and asks the view model for the new card.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** An example word of the kanji card (word, reading, glosses). */
data class KanjiExampleData(val word: String, val reading: String, val ru: String, val en: String)

/** A user's own mnemonic for a kanji. */
data class KanjiMnemonicEntity(val kanji: String, val text: String)

/** An exercise the kanji card starts (the kanji to practise). */
data class QuizExercise(val kanji: String)

/**
 * This is plain state access; when it runs during composition, Compose still records the read and
 * recomposes on change.
 */
fun selectedKey(state: MutableState<String?>): String? = state.value

/**
 * Null clears the selection.
 */
fun setSelectedKey(state: MutableState<String?>, key: String?) {
    state.value = key
}

/**
 * Null hides the part mini card that reads this state.
 */
fun setSelectedPart(state: MutableState<KanjiPartInfo?>, info: KanjiPartInfo?) {
    state.value = info
}

/** Colour of a kanji's freshly drawn strokes: its level colour, a little lighter. */
@Composable
fun kanjiRevealColorFor(theme: AppTheme, level: String): Color =
    if (level.isBlank()) Color(0xFFE0574C) else lerp(levelColorFor(theme, level), Color.White, 0.25f)

/** A dotted line under the text: marks a tappable word. */
fun Modifier.dottedUnderline(color: Color): Modifier = drawBehind {
    // The line sits 1dp above the bottom, so the 1dp stroke centred on it stays inside the bounds.
    val y = size.height - 1.dp.toPx()
    // Dashes of 1.5dp with 2dp gaps give a dotted look, unlike the longer dashes of
    // tapHintUnderline.
    drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.5.dp.toPx(), 2.dp.toPx())))
}

/** A dashed line under a label that opens a hint. */
fun Modifier.tapHintUnderline(color: Color): Modifier = drawBehind {
    val y = size.height - 1.dp.toPx()
    // Dashes of 4dp with 3dp gaps keep hint labels visibly different from the dotted word
    // underline.
    drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())))
}

/** The kanji's meanings inside the card's translation box. */
@Composable
fun translationContent(entity: KanjiEntity) {
    // The Column stacks whatever lines MeaningLines emits.
    Column { MeaningLines(entity) }
}

/** The words with the kanji, as dictionary rows that open their own cards. */
fun wordList(words: List<*>, model: QuizViewModel, scope: LazyListScope) {
    // `words` is untyped, so only KanjiWordRow elements are kept and any others are dropped
    // without notice.
    val rows = words.filterIsInstance<KanjiWordRow>()
    // The rows have no key, so they are identified by position; the whole list plus the index goes
    // to each item.
    scope.items(rows.size) { i -> KanjiWordItem(rows, i, model) }
}

/** Label of a kanji part's kind (own card, key radical, radical form, stroke). */
val KanjiPartInfo.usageTag: String
    get() = when (kind) {
        // ExclusiveTagRow translates exactly these four strings, so changing one here means
        // changing it there too.
        KanjiPartKind.OWN_CARD -> "kanji"
        KanjiPartKind.RADICAL_KEY -> "radical"
        KanjiPartKind.RADICAL -> "radical form"
        KanjiPartKind.STROKE -> "stroke"
    }

/** A small tag chip; [compact] draws it smaller. */
@Composable
fun ExclusiveTagRow(tag: String, ru: Boolean, compact: Boolean) {
    // A blank tag draws nothing at all.
    if (tag.isBlank()) return
    // In Russian mode an unknown tag falls through and is shown as it is.
    val label = if (!ru) tag else when (tag) {
        "kanji" -> "кандзи"
        "radical" -> "ключ"
        "radical form" -> "форма ключа"
        "stroke" -> "черта"
        else -> tag
    }
    val accent = LocalMenuStyle.current.accent
    Box(
        Modifier.clip(RoundedCornerShape(6.dp))
            .drawBehind { drawRect(accent.copy(alpha = 0.12f)) }
            .padding(horizontal = 6.dp, vertical = if (compact) 1.dp else 3.dp)
    ) {
        Text(label, color = accent, fontSize = if (compact) 11.sp else 13.sp)
    }
}

/** The part mini card's links: its own card and, for a radical, the radical page. */
@Composable
fun PartButtons(ch: String, onDetails: (String) -> Unit, onOpenRadical: ((Int) -> Unit)?, txt: Color, sub: Color, accent: Color) {
    // Radicals.of may give null, and then the radical link is left out.
    val radical = Radicals.of(ch)
    Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The radical link needs both a callback and a known radical; the details link is always
        // shown.
        if (onOpenRadical != null && radical != null) {
            Text(tr("Radical ${radical.number} →", "Ключ ${radical.number} →"), color = sub, fontSize = 13.sp,
                modifier = Modifier.clickable { onOpenRadical(radical.number) })
        }
        Text(tr("Details →", "Подробнее →"), color = accent, fontSize = 13.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable { onDetails(ch) })
    }
}

/** Head of a radical's card: the character and its name, meaning, number, strokes and part of speech. */
@Composable
fun RadicalHeadCard(
    char: String,
    meaning: String,
    nameJp: String,
    number: Int,
    strokes: Int,
    posEn: String,
    posRu: String,
    isStroke: Boolean,
    ruMode: Boolean,
    colors: DictPalette,
    onOpenText: (() -> Unit)?,
    onOpenRadical: (() -> Unit)?,
    smallLabels: Boolean,
) {
    // One size serves both the facts line and the links.
    val labelSize = if (smallLabels) 11.sp else 13.sp
    Column(Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(char, color = colors.cardText, fontSize = 34.sp, fontWeight = FontWeight.Medium)
            if (nameJp.isNotBlank()) {
                Text(nameJp, color = colors.cardText2, fontSize = 14.sp, modifier = Modifier.padding(start = 12.dp))
            }
        }
        // The order is stroke marker, radical number, stroke count, then part of speech; zero or
        // blank values are skipped. Example: number 9, strokes 2, not a stroke, English gives
        // "radical No. 9 · 2 strokes".
        val facts = buildList {
            if (isStroke) add(if (ruMode) "черта" else "stroke")
            if (number > 0) add(if (ruMode) "ключ № $number" else "radical No. $number")
            if (strokes > 0) add(if (ruMode) "черт: $strokes" else "$strokes strokes")
            val pos = if (ruMode) posRu else posEn
            if (pos.isNotBlank()) add(pos)
        }
        if (facts.isNotEmpty()) {
            Text(facts.joinToString(" · "), color = colors.cardText2, fontSize = labelSize, modifier = Modifier.padding(top = 4.dp))
        }
        if (meaning.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            JustifiedText(text = meaning, color = colors.cardText, fontSize = 14.sp, lineHeight = 19.sp)
        }
        // The links row appears only when at least one callback is given.
        if (onOpenText != null || onOpenRadical != null) {
            Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                if (onOpenRadical != null) {
                    Text(if (ruMode) "Ключ →" else "Radical →", color = colors.cardText2, fontSize = labelSize,
                        modifier = Modifier.clickable(onClick = onOpenRadical))
                }
                if (onOpenText != null) {
                    Text(if (ruMode) "Подробнее →" else "Details →", color = LocalMenuStyle.current.accent,
                        fontSize = labelSize, modifier = Modifier.clickable(onClick = onOpenText))
                }
            }
        }
    }
}

/** A kanji in a list: glyph, readings and meanings; a tap opens its card, the star saves it. */
@Composable
fun KanjiCard(entity: KanjiEntity, model: QuizViewModel) {
    // dictPalette may give null; each colour then falls back to white or the Material theme
    // colours.
    val pal = dictPalette(LocalAppTheme.current)
    Card(
        modifier = Modifier.padding(vertical = 3.dp).clickable { model.openKanjiCard(entity.kanji) },
        colors = CardDefaults.cardColors(containerColor = pal?.cardBg ?: Color.White),
        shape = RoundedCornerShape(10.dp)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            Text(entity.kanji, fontSize = 36.sp, color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface)
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                // Blank readings are dropped before joining; when both are blank, no reading line
                // is drawn.
                val readings = listOf(entity.onyomi, entity.kunyomi).filter { it.isNotBlank() }.joinToString(" · ")
                if (readings.isNotBlank()) {
                    Text(readings, fontSize = 13.sp, color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
                }
                MeaningLines(entity)
            }
            // The favourite flag is looked up under type "kanji" and the character. Adding goes
            // through toggleFavoriteFirst and removing through toggleFavoriteSecond.
            FavStar(
                isFav = model.isFavorite("kanji", entity.kanji),
                size = 22.dp,
                onAdd = { toggleFavoriteFirst(model, entity) },
                onRemove = { toggleFavoriteSecond(model, entity) },
            )
        }
    }
}

/**
 * The kanji card's scrolling body: the card content for [card] with its reading filter (word
 * counts per reading), and the mini card of a tapped part.
 */
@Composable
fun KanjiCardDialogBody(
    palette: DictPalette?,
    exList: List<KanjiExampleData>,
    quizViewModel: QuizViewModel,
    dismiss: () -> Unit,
    entity: KanjiEntity?,
    mnemonicDraft: MutableState<String>,
    card: KanjiCardData?,
    mnemonics: Map<String, KanjiMnemonicEntity>,
    kmRefresh: Int,
    isLoaded: Boolean,
    mnemonic: KanjiMnemonic?,
    mnemonicLevel: MutableState<Int>,
    onExerciseStarted: (QuizExercise) -> Unit,
) {
    // Nothing is drawn until a card exists and loading has finished.
    if (card == null || !isLoaded) return
    // Both states are keyed on the character, so a newly shown kanji starts with no filter and no
    // open part.
    val filterReading = remember(card.char) { mutableStateOf<String?>(null) }
    val partState = remember(card.char) { mutableStateOf<KanjiPartInfo?>(null) }
    // Words per reading key; "\u0000" counts the words whose reading of the kanji is not listed.
    val counts = remember(card) { card.words.groupingBy { it.kanjiReading ?: "\u0000" }.eachCount() }
    val selected = filterReading.value
    // No selection shows every word, the sentinel shows words without a listed reading, and any
    // other value keeps exact matches only.
    val words = when (selected) {
        null -> card.words
        "\u0000" -> card.words.filter { it.kanjiReading == null }
        else -> card.words.filter { it.kanjiReading == selected }
    }
    // The arguments are positional, so their order must match KanjiCardContent. The
    // unlisted-reading count is passed separately, with 0 when there is none.
    KanjiCardContent(
        card, entity, mnemonic, counts, palette, quizViewModel, dismiss,
        {}, words, filterReading, partState,
        counts["\u0000"] ?: 0, true,
    )
    // The part is cleared before the new card opens, so the mini card does not stay over it;
    // dismissing only clears it.
    partState.value?.let { info ->
        KanjiPartMiniCard(info, palette, onDetails = { ch ->
            partState.value = null
            quizViewModel.openKanjiCard(ch)
        }, onDismiss = { partState.value = null })
    }
}

/** The kanji card over [data]: header, readings, parts, words with the kanji. */
@Composable
fun KanjiCardDialog(data: KanjiCardData, vm: QuizViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val palette = dictPalette(LocalAppTheme.current)
    // This flag has no key, unlike the states below, so it does not reset when the character
    // changes.
    val showSuggest = remember { mutableStateOf(false) }
    val mnemonicDraft = remember(data.char) { mutableStateOf("") }
    val mnemonicLevel = remember(data.char) { mutableStateOf(0) }
    // The mnemonic is looked up once per character; an empty `char` gives null.
    val mnemonic = remember(data.char) { data.char.firstOrNull()?.let { KanjiMnemonics.load(context)[it] } }
    // The suggestion's reading prefers kunyomi and falls back to onyomi when it is blank; without
    // an entity, all text fields are empty.
    if (showSuggest.value) {
        SuggestWordDialog(
            vm = vm,
            word = data.char,
            reading = data.entity?.kunyomi?.ifBlank { data.entity.onyomi } ?: "",
            ru = data.entity?.meaningRu ?: "",
            en = data.entity?.meaningEn ?: "",
            isKanji = true,
            onDismiss = { showSuggest.value = false }
        )
    }
    // AnimatedCardDialog's own dismiss lambda is passed through. Examples and mnemonics are empty,
    // the refresh count is 0 and the loaded flag is true.
    AnimatedCardDialog(onDismiss) { dismiss ->
        KanjiCardDialogContent(
            palette, showSuggest, emptyList(), vm, data.entity, mnemonicDraft, data, emptyMap(), 0,
            true, mnemonic, mnemonicLevel, {}, dismiss,
        )
    }
}
