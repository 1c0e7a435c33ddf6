/*
 * Holds small state helpers and Compose pieces for a kanji card. The Boolean, key and part helpers
 * write into MutableState objects that the caller owns and reads back. Two favorite helpers build
 * a FavoriteEntity from a KanjiEntity and pass it to the QuizViewModel. On screen, KanjiPartsBlock
 * picks a label and hands its tap callback to KanjiPartsRow, which makes only the parts with known
 * info tappable. kanjiReadingRowContent splits a readings string into chips drawn by
 * KanjiReadingChip, where a single tap speaks the reading and a double tap selects it.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Surface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape

/**
 * Passes the card's character to the callback unchanged; any check on the value is left to the
 * callback.
 */
fun openCardChar(onCharClick: (String) -> Unit, data: KanjiCardData) {
    onCharClick(data.char)
}

private fun flagValue(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing state.value of a MutableState schedules recomposition of the composables that read it,
 * so calling these helpers from a click handler is enough to refresh the UI.
 */
private fun setFlagValue(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

/** Повторный выбор того же ключа снимает выделение. */
fun toggleKeySelection(state: MutableState<String?>, key: String) {
    // With "a" selected, passing "a" stores null and passing "b" stores "b"; from null, any key is
    // stored.
    setSelectedKey(state, if (selectedKey(state) == key) null else key)
}

/**
 * enableFlagFirst and enableFlagSecond both store true through setFlagValue, so either can be
 * wired to a handler with the same effect; disableFlag stores false.
 */
fun enableFlagFirst(state: MutableState<Boolean>) { setFlagValue(state, true) }

fun enableFlagSecond(state: MutableState<Boolean>) { setFlagValue(state, true) }

fun disableFlag(state: MutableState<Boolean>) { setFlagValue(state, false) }

/** Значения на карточке кандзи: RU первым, затем EN; пустые строки пропускаются. */
@Composable
fun ColumnScope.MeaningLines(entity: KanjiEntity) {
    // isNotBlank also skips whitespace-only text, and isFirst is true only for the RU line, so
    // when RU is blank the EN line still gets isFirst = false although it is shown first.
    if (entity.meaningRu.isNotBlank()) {
        RuEnLine("RU", entity.meaningRu, isFirst = true)
    }
    if (entity.meaningEn.isNotBlank()) {
        RuEnLine("EN", entity.meaningEn, isFirst = false)
    }
}

/**
 * Passes info straight on, with no comparison against the part already selected.
 */
fun selectPart(state: MutableState<KanjiPartInfo?>, info: KanjiPartInfo) {
    setSelectedPart(state, info)
}

/**
 * Builds a favorite with type "kanji", keyed by the kanji character; the reading is the kun
 * reading, or the on reading when kun is blank, so kunyomi "" and onyomi "ニチ" give "ニチ".
 */
fun toggleFavoriteFirst(model: QuizViewModel, entity: KanjiEntity) {
    model.toggleFavorite(
        FavoriteEntity(
            itemType = "kanji",
            itemKey = entity.kanji,
            reading = entity.kunyomi.ifBlank { entity.onyomi },
            translationRu = entity.meaningRu,
            translationEn = entity.meaningEn,
            jlptLevel = entity.jlptLevel
        )
    )
}

/**
 * Builds a FavoriteEntity identical field for field to the one in toggleFavoriteFirst, so both
 * entry points toggle the same favorite.
 */
fun toggleFavoriteSecond(model: QuizViewModel, entity: KanjiEntity) {
    model.toggleFavorite(
        FavoriteEntity(
            itemType = "kanji",
            itemKey = entity.kanji,
            reading = entity.kunyomi.ifBlank { entity.onyomi },
            translationRu = entity.meaningRu,
            translationEn = entity.meaningEn,
            jlptLevel = entity.jlptLevel
        )
    )
}

/**
 * The model's kanji card stack is cleared before onWordClick is called, so whatever the callback
 * opens runs after the clear.
 */
fun clearStackThen(model: QuizViewModel, onWordClick: () -> Unit) {
    model.clearKanjiCardStack()
    onWordClick()
}

/**
 * Stores null every time, unlike toggleKeySelection, which clears only when the same key is passed
 * again.
 */
fun clearSelectedKey(state: MutableState<String?>) {
    setSelectedKey(state, null)
}

/**
 * Emits one KanjiCard per entity, all sharing one model; items gets no key here, so rows are
 * tracked by their position in the list.
 */
fun LazyListScope.kanjiCardItems(cards: List<KanjiEntity>, model: QuizViewModel) {
    items(cards) { kanji ->
        KanjiCard(entity = kanji, model = model)
    }
}

/**
 * Строка компонентов: подпись слева, затем части кандзи через "+".
 * Кликабельны только части, для которых есть информация.
 */
@Composable
private fun KanjiPartsRow(
    data: KanjiCardData,
    onTap: (KanjiPartInfo) -> Unit,
    label: String,
    labelColor: Color
) {
    // dictPalette may return null for the current theme. Colors then fall back to onSurfaceVariant
    // for dim text and to Color.Unspecified for tappable parts, which lets Text use its default
    // color.
    val pal = dictPalette(LocalAppTheme.current)
    val dim = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val v = data.variant
    // alignByBaseline on each child lines up the 13 sp label, the 12 sp separators and the 17 sp
    // characters on one text baseline despite their different sizes.
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            label,
            modifier = Modifier.alignByBaseline().padding(end = 8.dp),
            color = labelColor,
            fontSize = 13.sp
        )
        // A graphic variant replaces the whole parts list with its single character, so parts
        // ["a", "b"] plus a variant show only the variant's character, with no "+".
        val chars = if (v != null) listOf(v.ch) else data.parts
        // The separator is drawn before every item except index 0, so n parts give n - 1 "+"
        // signs.
        chars.forEachIndexed { idx, ch ->
            if (idx > 0) {
                Text(
                    "+",
                    modifier = Modifier.alignByBaseline().padding(start = 4.dp, end = 4.dp),
                    color = dim,
                    fontSize = 12.sp
                )
            }
            // For a variant, the variant itself is the tap payload. Otherwise the info is looked
            // up by character in partsInfo, and a missing entry leaves the part dim, not clickable
            // and without the dotted underline.
            val info = if (v != null) v else data.partsInfo[ch]
            val color = if (info != null) pal?.cardText ?: Color.Unspecified else dim
            Text(
                ch,
                modifier = Modifier
                    .alignByBaseline()
                    .then(
                        if (info != null) Modifier.clickable { onTap(info) }.dottedUnderline(dim)
                        else Modifier
                    ),
                color = color,
                fontSize = 17.sp
            )
        }
    }
}

/**
 * Adds an 8 dp gap, then the parts row and, when present, the mnemonic text under it; onTap is
 * passed through untouched.
 */
@Composable
internal fun KanjiPartsBlock(
    data: KanjiCardData,
    mnemonic: KanjiMnemonic?,
    onTap: (KanjiPartInfo) -> Unit
) {
    val pal = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    val isRu = LocalStrings.current.lang == AppLanguage.RU

    Spacer(Modifier.height(8.dp))
    Column {
        KanjiPartsRow(
            data, onTap = onTap,
            label = when {
                // A mnemonic wins over a variant, which wins over the plain parts list. This
                // choice changes only the label; the row still shows the variant or the parts.
                mnemonic != null -> tr("Mnemonic", "Мнемоника")
                data.variant != null -> tr("Variant", "Графический вариант")
                else -> tr("Parts", "Состав")
            },
            labelColor = accent
        )
        // The mnemonic appears only when one exists: in Russian when the app language is RU, and
        // in English for any other language.
        if (mnemonic != null) {
            JustifiedText(
                text = if (isRu) mnemonic.ru else mnemonic.en,
                fontSize = 13.sp,
                color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(top = 2.dp),
                lineHeight = 16.sp
            )
        }
    }
}

// Clickable line that opens the given particle in the grammar reference.
@Composable
fun ParticleRefLine(particle: String, onOpen: (String) -> Unit) {
    val pal = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    val faint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The whole full-width row is the click target, not just the text, and it returns the particle
    // string unchanged.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onOpen(particle) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 3 by 18 dp accent bar at 55% opacity sits in front of the text.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(18.dp)
                .background(accent.copy(alpha = 0.55f))
        )
        Text(
            tr("Particle $particle in the reference →",
                "Частица $particle в справочнике →"),
            color = faint, fontSize = 13.sp,
            modifier = Modifier.padding(start = 6.dp)
        )
    }
}

/**
 * Content of one kanji part's mini card. An own-card part shows its
 * character, reading, meaning and an optional "Details" link; every other
 * part is drawn as a [RadicalHeadCard].
 */
@Composable
@Suppress("unused")
private fun ColumnScope.kanjiPartMiniCardContent(
    info: KanjiPartInfo,
    ruMode: Boolean,
    meaning: String,
    onRadicalNavPush: ((KanjiPartInfo) -> Unit)?,
    colors: DictPalette,
    individualTitleInk: Color,
    individualTitleInkSoft: Color,
    onOpenCard: (String) -> Unit,
    individualAccent: Color,
) {
    // The early return after this column keeps OWN_CARD parts from reaching the RadicalHeadCard
    // call below.
    if (info.kind == KanjiPartKind.OWN_CARD) {
        // Own-card part: character and reading, then the meaning and a link
        // to the part's own card when it has an open target.
        Column(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    info.ch,
                    color = individualTitleInk,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.width(12.dp))
                // A blank reading leaves the 12 dp spacer after the character with nothing to its
                // right.
                if (info.reading.isNotBlank()) {
                    Text(
                        info.reading,
                        color = individualTitleInkSoft,
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            if (meaning.isNotBlank()) {
                JustifiedText(
                    text = meaning,
                    color = individualTitleInk,
                    fontSize = 14.sp,
                    lineHeight = 19.sp,
                )
            }
            // The Details link and its 12 dp gap are drawn only for a non-blank openTarget; the
            // weighted spacer pushes the link to the right edge.
            if (info.openTarget.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(Modifier.weight(1f))
                    // remember keyed on onOpenCard and info keeps one lambda instance across
                    // recompositions, so clickable gets the same onClick until either key changes.
                    val openAction = remember(onOpenCard, info) {
                        { onOpenCard(info.openTarget) }
                    }
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = openAction)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            tr("Details →", "Подробнее →"),
                            color = individualAccent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
        return
    }
    // Meaning "water" with parent "水" and ruMode false gives "water · form of 水"; a blank parent
    // or a non-RADICAL kind keeps the meaning as is.
    val effectiveMeaning = if (
        info.kind == KanjiPartKind.RADICAL && info.parent.isNotBlank()
    ) {
        // Combined line for radical variants — "meaning · форма parent" /
        // "meaning · form of parent", only when the parent is known.
        val suffix = if (ruMode) "форма ${info.parent}" else "form of ${info.parent}"
        "$meaning · $suffix"
    } else {
        meaning
    }
    // onOpenText is null when openTarget is blank. onOpenRadical is null when no push callback was
    // given or radicalNumber is 0 or less, so RadicalHeadCard gets no handler in those cases.
    RadicalHeadCard(
        char = info.ch,
        meaning = effectiveMeaning,
        nameJp = info.nameJp,
        number = info.radicalNumber,
        strokes = info.radicalStrokes,
        posEn = info.posEn,
        posRu = info.posRu,
        isStroke = info.isStroke,
        ruMode = ruMode,
        colors = colors,
        onOpenText = info.openTarget
            .takeIf { it.isNotBlank() }
            ?.let { target -> remember(onOpenCard, target) { { onOpenCard(target) } } },
        // Radical navigation only for parts with a radical number.
        onOpenRadical = onRadicalNavPush
            ?.takeIf { info.radicalNumber > 0 }
            ?.let { push -> remember(push, info) { { push(info) } } },
        smallLabels = false,
    )
}

/** Содержимое FlowRow в [KanjiReadingRow]: по чипу на каждое чтение
 *  и чип «особое», если count > 0. */
@Composable
fun FlowRowScope.kanjiReadingRowContent(
    readings: String,
    count: Int,
    onReadingTap: ((String) -> Unit)?,
    palette: DictPalette?,
    selected: String,
    counts: Map<String, Int>,
    color: Color,
    onSelect: (String) -> Unit
) {
    // Readings are split on both the Japanese comma 、 and the ASCII comma, trimmed, and blanks
    // dropped, so "ひ、 -び,,か" gives ["ひ", "-び", "か"].
    val items = readings.split('、', ',').map { it.trim() }.filter { it.isNotBlank() }
    items.forEach { reading ->
        val noteOk = reading.replace(".", "").replace("-", "")
        val stem = KanjiReadingSplit.stem(reading)
        // counts is looked up by stem, not by the full reading; a stem missing from the map counts
        // as 0.
        val txtCount = counts[stem] ?: 0
        // Without onReadingTap, the badge is 0 and hidden and no chip is dimmed. With it, a zero
        // count dims the chip and blocks onReadingTap, while text-to-speech still plays on tap.
        val tappable = onReadingTap != null && txtCount > 0
        val badge = if (onReadingTap != null) txtCount else 0
        val sel = selected == stem
        val zero = onReadingTap != null && txtCount == 0
        val onTap = remember(noteOk, tappable, onReadingTap, stem) {
            {
                // Одиночный тап — озвучка чтения (TTS) и, если есть
                // совпадения, onReadingTap. Двойной тап — onSelect.
                if (JapaneseTts.available && noteOk.isNotBlank()) {
                    JapaneseTts.speak(noteOk)
                }
                if (tappable && onReadingTap != null) onReadingTap(stem)
            }
        }
        val onDoubleTap = remember(onSelect, reading) { { onSelect(reading) } }
        KanjiReadingChip(
            text = reading,
            count = badge,
            color = color,
            active = sel,
            dimmed = zero,
            onTap = onTap,
            onDoubleTap = onDoubleTap
        )
    }
    if (count > 0 && onReadingTap != null) {
        val lbl = tr("other", "особое")
        val cc = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
        val sel = selected == "\u0000"
        val onTap = remember(onReadingTap) { { onReadingTap("\u0000") } }
        KanjiReadingChip(
            text = lbl,
            count = count,
            color = cc,
            active = sel,
            dimmed = false,
            onTap = onTap,
            onDoubleTap = null
        )
    }
}

/** Чип одного чтения: текст + маленький приглушённый счётчик справа
 *  (если count > 0). Одиночный тап — onTap, двойной — onDoubleTap
 *  (если задан). */
@Composable
private fun KanjiReadingChip(
    text: String,
    count: Int,
    color: Color,
    active: Boolean,
    dimmed: Boolean,
    onTap: () -> Unit,
    onDoubleTap: (() -> Unit)?
) {
    // copy(alpha = ...) replaces the alpha rather than multiplying it. The background (0.28
    // active, 0.10 idle), the border (1.0 or 0.5) and the count text (0.6) are therefore the same
    // whether or not the chip is dimmed; only the main text keeps the 0.45 alpha.
    val baseColor = if (dimmed) color.copy(alpha = 0.45f) else color
    val glyphColor = baseColor
    val shape = RoundedCornerShape(8.dp)
    val bg = baseColor.copy(alpha = if (active) 0.28f else 0.10f)
    // The idle border is Dp.Hairline, which Compose draws one physical pixel wide.
    val borderW = if (active) 1.dp else Dp.Hairline
    val borderCol = baseColor.copy(alpha = if (active) 1f else 0.5f)
    val border = BorderStroke(borderW, borderCol)
    // Обработчик жестов пересоздаётся только при смене onTap/onDoubleTap.
    val handler = remember(onTap, onDoubleTap) {
        PointerInputEventHandler {
            // When onDoubleTap is given, detectTapGestures waits out the double-tap timeout before
            // firing onTap, so reading chips answer a single tap later than the "other" chip,
            // which has no double-tap action.
            detectTapGestures(
                onTap = { onTap() },
                onDoubleTap = if (onDoubleTap != null) { _: Offset -> onDoubleTap() } else null
            )
        }
    }
    Surface(
        shape = shape,
        color = bg,
        border = border,
        modifier = Modifier.pointerInput(text, active, dimmed, onDoubleTap == null, block = handler)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                fontSize = 13.sp,
                color = glyphColor
            )
            if (count > 0) {
                Text(
                    text = count.toString(),
                    fontSize = 10.sp,
                    color = glyphColor.copy(alpha = 0.6f),
                    modifier = Modifier.padding(start = 3.dp)
                )
            }
        }
    }
}

// ============ Онный / кунный слой ============

/** Диалог с объяснением разницы между онными и кунными чтениями. */
@Composable
internal fun ReadingRuleDialog(onDismiss: () -> Unit) {
    // The dialog shows a single sentence chosen by tr; dismissing it is left entirely to
    // onDismiss.
    AnimatedCardDialog(onDismiss = onDismiss) {
        Text(
            text = tr(
                "On-reading: borrowed from Chinese. Kun-reading: native Japanese word.",
                "Онное чтение — китайское заимствование, кунное — родное японское слово."
            )
        )
    }
}

/**
 * Draws a thin onSurfaceVariant ring with a centered "?"; no click handling is attached here, so
 * the caller's modifier has to supply it.
 */
@Composable
private fun HelpCircleIcon(modifier: Modifier = Modifier, size: Dp = 18.dp) {
    // The "?" glyph scales with the circle size.
    val fontSize = (size.value * 0.62f).sp
    Box(
        modifier = modifier
            .size(size)
            .border(0.8.dp, MaterialTheme.colorScheme.onSurfaceVariant, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "?",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = fontSize,
            fontWeight = FontWeight.Normal,
            lineHeight = fontSize
        )
    }
}
