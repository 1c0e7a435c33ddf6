/*
 * Draws the kanji card inside its dialog and several smaller pieces of the dictionary UI: a
 * verb-pair line, a mini-card for a tapped kanji part, and a row of readings.
 * KanjiCardDialogContent wraps a bordered Card around a SuggestScaffold whose action only sets
 * showSuggest to true, and hands the rest to KanjiCardDialogBody. KanjiCardContent stacks a
 * header, a reading-filter bar and a lazily scrolled word list. The header shows the glyph, On/Kun
 * rows from KanjiReadingRow, the meaning, the parts, the badges, a favourite star and a close
 * icon. The filterReading state is shared: reading taps write it, the bar's reset icon clears it,
 * and the bar label and a scroll effect read it. Tapping a part writes partState so the caller can
 * show KanjiPartMiniCard.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.background
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope

// Card shown inside the kanji dialog. The scaffold's action raises the suggestion flag;
// the scrolling content is drawn by KanjiCardDialogBody.
@Composable
internal fun KanjiCardDialogContent(
  palette: DictPalette?,
  showSuggest: MutableState<Boolean>,
  exList: List<KanjiExampleData>,
  quizViewModel: QuizViewModel,
  entity: KanjiEntity?,
  mnemonicDraft: MutableState<String>,
  card: KanjiCardData?,
  mnemonics: Map<String, KanjiMnemonicEntity>,
  kmRefresh: Int,
  isLoaded: Boolean,
  mnemonic: KanjiMnemonic?,
  mnemonicLevel: MutableState<Int>,
  onExerciseStarted: (QuizExercise) -> Unit,
  dismiss: () -> Unit,
): Unit {
  // The card takes 95% of the available width and 90% of the height. With a null palette it falls
  // back to a white background and a light fixed border colour.
  Card(
    modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.9f),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(
      containerColor = palette?.cardBg ?: Color.White,
    ),
    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    border = BorderStroke(1.dp, palette?.cardBorder ?: Color(0xFFF5F4ED)),
  ) {
    // remember keeps one lambda instance across recompositions, so the scaffold gets a stable
    // action. The action only sets showSuggest to true; nothing in this function sets it back to
    // false.
    SuggestScaffold(
      remember { { setStateTrueAction(showSuggest) } },
    ) {
      // Arguments are positional, so their order must match KanjiCardDialogBody's parameter list.
      // Note that dismiss goes fourth here, not last as in this function's own parameters.
      KanjiCardDialogBody(
        palette,
        exList,
        quizViewModel,
        dismiss,
        entity,
        mnemonicDraft,
        card,
        mnemonics,
        kmRefresh,
        isLoaded,
        mnemonic,
        mnemonicLevel,
        onExerciseStarted,
      )
    }
  }
}

/**
 * Writing the MutableState triggers recomposition of every composable that reads showSuggest.
 */
private fun setStateTrueAction(it: MutableState<Boolean>): Unit {
  it.value = true
}

/**
 * Lays out the full kanji card. data.words and data.totalWords drive the counts and whether
 * readings can be picked, while words is the list actually rendered and counted once a reading
 * filter is set. lastRowIndent is applied only to whichever reading row comes last. A null entity
 * replaces readings, meaning, parts, badges and the star with a one-line notice.
 */
@Composable
internal fun KanjiCardContent(
    data: KanjiCardData,
    entity: KanjiEntity?,
    mnemonic: KanjiMnemonic?,
    prefs: Map<String, Int>,
    palette: DictPalette?,
    model: QuizViewModel,
    onClose: () -> Unit,
    onCharacter: (String) -> Unit,
    words: List<*>,
    filterReading: MutableState<String?>,
    partState: MutableState<KanjiPartInfo?>,
    lastRowIndent: Int,
    showParts: Boolean,
) {
    // The header and filter bar take their natural height, and the list below gets what is left
    // through weight(1f).
    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        // шапка: иероглиф, чтения и значение; крестик закрытия — в правом верхнем углу
        Box(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp)) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    val glyph = data.char
                    // цвет иероглифа — по уровню JLPT, если он задан
                    val quotaColor = if (palette != null && entity != null) {
                        if (entity.jlptLevel.isBlank()) palette.cardText
                        else levelColorFor(com.example.verbtrainer.LocalAppTheme.current, entity.jlptLevel)
                    } else Color.Unspecified
                    // A null entity passes an empty level to kanjiRevealColorFor.
                    val revealColor = kanjiRevealColorFor(LocalAppTheme.current, entity?.jlptLevel ?: "")
                    AnimatedKanjiGlyph(
                        char = glyph,
                        fontSize = 48.sp,
                        color = quotaColor,
                        revealColor = revealColor,
                        onDoubleTap = { onCharacter(data.char) },
                    )
                }
                if (entity != null) {
                    // Both reading rows share this flag, so tapping either label opens the same
                    // rule dialog.
                    var showRule by remember { mutableStateOf(false) }
                    // The lambda is keyed on the state object, not its value, so it is rebuilt
                    // only if a different MutableState is passed in.
                    val pickReading = remember(filterReading) { { r: String -> filterReading.value = r } }
                    // With no words for this kanji, the rows get null as onSelect, so picking a
                    // reading has nothing to call.
                    val onPick: ((String) -> Unit)? = if (data.words.isNotEmpty()) pickReading else null
                    val kunBlank = entity.kunyomi.isBlank()
                    // Example: when both On and Kun are present, the On row gets indent 0 and the
                    // Kun row gets lastRowIndent. When Kun is blank, the On row is last and takes
                    // lastRowIndent itself.
                    if (entity.onyomi.isNotBlank()) {
                        // отступ после строки нужен только последней строке чтений
                        KanjiReadingRow(
                            tr("On 音", "Он 音"),
                            entity.onyomi,
                            true,
                            { showRule = true },
                            prefs,
                            filterReading.value,
                            onPick,
                            if (!kunBlank) 0 else lastRowIndent,
                        )
                    }
                    // The 3 dp spacer is inside this branch, so it appears only when a Kun row
                    // follows.
                    if (!kunBlank) {
                        Spacer(Modifier.height(3.dp))
                        KanjiReadingRow(
                            tr("Kun 訓", "Кун 訓"),
                            entity.kunyomi,
                            false,
                            { showRule = true },
                            prefs,
                            filterReading.value,
                            onPick,
                            lastRowIndent,
                        )
                    }
                    if (showRule) {
                        ReadingRuleDialog({ showRule = false })
                    }
                    Spacer(Modifier.height(8.dp))
                    // The meaning box appears if at least one language has text;
                    // translationContent decides what is shown.
                    if (entity.meaningRu.isNotBlank() || entity.meaningEn.isNotBlank()) {
                        TranslationAccentBox {
                            translationContent(entity)
                        }
                    }
                    // The parts block needs showParts and either at least one part or a variant. A
                    // tap stores the tapped part in partState for the caller to react to.
                    if (showParts && (data.parts.isNotEmpty() || data.variant != null)) {
                        KanjiPartsBlock(data, mnemonic, onTap = { v: KanjiPartInfo -> partState.value = v })
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // weight(1f) lets the badge group take the free width, which pushes the
                        // envelope and star to the right edge.
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            PosBadge("Kanji", false, true)
                            LevelBadge(entity.jlptLevel)
                        }
                        SuggestEnvelope()
                        Spacer(Modifier.width(5.dp))
                        // isFavorite is queried with the key "kanji" and the kanji text on each
                        // recomposition. Adding and removing go through separate helpers that both
                        // receive the model and entity.
                        FavStar(
                            isFav = model.isFavorite("kanji", entity.kanji),
                            size = 24.dp,
                            onAdd = { toggleFavoriteFirst(model, entity) },
                            onRemove = { toggleFavoriteSecond(model, entity) },
                            modifier = Modifier.offset(y = 2.dp),
                        )
                    }
                } else {
                    // This branch runs when there is no entity: no readings, badges or favourite
                    // star are shown.
                    Spacer(Modifier.height(6.dp))
                    Text(tr("No dictionary entry for this kanji.", "Для этого кандзи нет записи в справочнике."), color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
                Spacer(Modifier.height(2.dp))
            }
            // The Box stacks the icon over the header column at its top-end corner. Clicking it
            // passes the model and onClose to clearStackThen instead of calling onClose directly.
            Icon(
                Icons.Filled.Clear,
                contentDescription = tr("Close", "Закрыть"),
                tint = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.align(Alignment.TopEnd).size(22.dp).clickable { clearStackThen(model, onClose) },
            )
        }
        // бар фильтра по чтению: «Слова с этим кандзи (N)» или «Слова · X (N)»
        // (+ ✕ сброс)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            val selected = filterReading.value
            // Example: with 20 loaded words out of totalWords 35, the label reads "Words with this
            // kanji (20 of 35)". When 35 of 35 are loaded, it reads "(35)".
            val centerLabel = when (selected) {
                null -> {
                    // «R из N», когда показаны не все слова; иначе — просто N
                    if (data.words.size < data.totalWords)
                        "${tr("Words with this kanji", "Слова с этим кандзи")} (${data.words.size} ${tr("of", "из")} ${data.totalWords})"
                    else
                        "${tr("Words with this kanji", "Слова с этим кандзи")} (${data.totalWords})"
                }
                // "\u0000" — фильтр по словам с особым чтением
                "\u0000" -> "${tr("Words", "Слова")} · ${tr("other reading", "особое чтение")} (${words.size})"
                else -> "${tr("Words", "Слова")} · $selected (${words.size})"
            }
            Text(
                centerLabel,
                modifier = Modifier.weight(1f),
                color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
            // The reset icon exists only while a filter is set. Clearing it sends the label back
            // to the null branch and fires the LaunchedEffect above, which scrolls the list to the
            // top.
            if (filterReading.value != null) {
                // крестик сброса фильтра — цветом акцента меню
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { filterReading.value = null }
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                ) {
                    val accMain = LocalMenuStyle.current.accent
                    Icon(Icons.Filled.Clear, contentDescription = tr("Reset filter", "Снять фильтр"), tint = accMain, modifier = Modifier.size(16.dp))
                }
            }
        }
        // сам список — скроллится отдельно
        val listState = rememberLazyListState()
        // новое чтение → к первому слову списка
        LaunchedEffect(filterReading.value) { listState.scrollToItem(0) }
        // The edge fade is given the card background colour (white without a palette) so the faded
        // edges blend into the card.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 10.dp)
                .lazyEdgeFade(listState, palette?.cardBg ?: Color.White),
            contentPadding = PaddingValues(bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // wordList receives the LazyListScope explicitly as its third argument and emits the
            // items of the filtered words.
            wordList(words, model, this)
        }
        Spacer(Modifier.height(14.dp))
    }
}

/**
 * Shared height for the level stripe drawn beside each pair line.
 */
private val PAIR_STRIPE_H = 16.dp

/**
 * Pair line: the partner word of a verb pair, with a stripe tinted by its level
 * (faded when the level is blank). Tapping the word calls onOpen with it.
 */
@Composable
fun VerbPairLine(pairWord: String, level: String, onOpen: (String) -> Unit) {
    // Without a dictionary palette, the level colour comes from levelColor, which takes no theme,
    // and the text colours fall back to MaterialTheme.
    val theme = LocalAppTheme.current
    val p = dictPalette(theme)
    val secondary = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val levelTint = if (p != null) levelColorFor(theme, level) else levelColor(level)
    // A blank level keeps the tint but at 40% alpha, so the stripe still shows but looks faded.
    val accent = if (level.isBlank()) levelTint.copy(alpha = 0.4f) else levelTint
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(3.dp).height(PAIR_STRIPE_H).background(accent))
        Row(
            Modifier.padding(start = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("ペア:", color = secondary, fontSize = 12.sp, modifier = Modifier.padding(end = 5.dp))
            Text(
                pairWord,
                color = p?.cardText ?: Color.Unspecified, fontSize = 16.sp,
                modifier = Modifier.clickable { onOpen(pairWord) }.dottedUnderline(secondary),
            )
        }
    }
}

/**
 * Compact mini-card shown in a dialog when a kanji part is tapped. onOpenRadical is
 * null when the part offers no radical page. Dismissal goes through onDismiss.
 */
@Composable
fun KanjiPartMiniCard(info: KanjiPartInfo, pal: DictPalette?, onDetails: (String) -> Unit, onOpenRadical: ((Int) -> Unit)? = null, onDismiss: () -> Unit) {
    // The language decides which meaning is preferred. Fixed colours replace every palette value
    // when pal is null.
    val ru = LocalStrings.current.lang == AppLanguage.RU
    val raised = pal?.raisedSurface ?: Color(0xFFFFFFFF)
    val brd = pal?.cardBorder ?: Color(0xFFD9C9DE)
    val txt = pal?.cardText ?: Color(0xFF1E1E22)
    val sub = pal?.cardText2 ?: Color(0xFF6E6E76)
    val accent = LocalMenuStyle.current.accent
    // Example: in Russian with a blank info.ru, the English text is shown. If both are blank, the
    // summary is empty.
    val summary = if (ru) info.ru.ifBlank { info.en } else info.en.ifBlank { info.ru }
    // The dialog reports a back press or an outside tap through onDismiss; the card itself does
    // not close.
    Dialog(onDismissRequest = onDismiss) {
        Card(colors = CardDefaults.cardColors(containerColor = raised), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, brd),
            modifier = Modifier.fillMaxWidth().keepAwakeOnTouch()) {
            Column(Modifier.padding(14.dp)) {
                Text(info.ch, color = txt, fontSize = 40.sp, fontFamily = FontFamily.Serif)
                Spacer(Modifier.height(8.dp))
                ExclusiveTagRow(info.usageTag, ru, true)
                Text(summary, color = txt, fontSize = 15.sp, modifier = Modifier.padding(top = 6.dp))
                // onOpenRadical is passed through as is, including null, together with the text,
                // secondary and accent colours.
                PartButtons(info.ch, onDetails, onOpenRadical, txt, sub, accent)
            }
        }
    }
}

// KanjiReadingRow lays out a label and a wrapping flow of readings.
// Members used here but declared elsewhere:
// fun kanjiReadingRowFlowItems(readings: String, otherCount: Int, onSelect: ((String) -> Unit)?, palette: DictPalette?, selected: String?, counts: Map<String, Int>, primaryColor: Color, copy: (String) -> Unit, scope: FlowRowScope)
@Composable
private fun KanjiReadingRow(
    label: String,
    readings: String,
    primary: Boolean,
    onRule: () -> Unit,
    counts: Map<String, Int> = emptyMap(),
    selected: String? = null,
    onSelect: ((String) -> Unit)? = null,
    otherCount: Int = 0
) {
    // For the On row (primary = true) the readings use the theme's primary colour. Kun readings
    // use the palette's secondary text colour.
    val copy = rememberCopy()
    val palette = dictPalette(LocalAppTheme.current)
    val textColor = if (primary) MaterialTheme.colorScheme.primary else (palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
    val ruleColor = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.Top) {
        // A fixed 56 dp label column makes the readings of the On and Kun rows start at the same
        // horizontal position.
        Box(Modifier.width(56.dp).padding(top = 3.dp), contentAlignment = Alignment.TopStart) {
            Text(
                "$label:",
                color = ruleColor,
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(onClick = onRule)
                    .tapHintUnderline(ruleColor.copy(alpha = 0.5f)),
            )
        }
        Spacer(Modifier.width(2.dp))  // :の後に少し空白
        // FlowRow wraps the readings onto extra lines when they overflow. The 4 dp and 3 dp gaps
        // set horizontal and vertical spacing.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // A null selection is passed on as an empty string. The counts map, the colour and the
            // copy helper from rememberCopy go to every reading item.
            kanjiReadingRowContent(
                readings, otherCount, onSelect, palette,
                selected ?: "", counts, textColor, copy,
            )
        }
    }
}
