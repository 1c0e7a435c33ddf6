package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun KanjiCardContent(
    data: KanjiCardData,
    entity: KanjiEntity?,
    mnemonic: KanjiMnemonic?,
    prefs: Map<String, Any?>,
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
                    val revealColor = kanjiRevealColorFor(LocalAppTheme.current, entity?.jlptLevel ?: "")
                    AnimatedKanjiGlyph(
                        text = glyph,
                        size = 48.sp,
                        color = quotaColor,
                        revealColor = revealColor,
                        onFinished = { onCharacter(data.char) },
                    )
                }
                if (entity != null) {
                    // Local to the entity branch, so the dialog flag resets if this branch leaves
                    // composition.
                    var showRule by remember { mutableStateOf(false) }
                    // Remembered per filterReading holder so the reading rows get the same lambda
                    // across recompositions. Setting the value re-filters the list, relabels the
                    // bar and scrolls back to the top.
                    val pickReading = remember(filterReading) { { r: String -> filterReading.value = r } }
                    // Readings are tappable only when the card has words; with no words there is
                    // nothing to filter, so onPick is null.
                    val onPick: ((String) -> Unit)? = if (data.words.isNotEmpty()) pickReading else null
                    val kunBlank = entity.kunyomi.isBlank()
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
                    // Either reading row can open the rule dialog, and dismissing it clears the
                    // flag.
                    if (showRule) {
                        ReadingRuleDialog({ showRule = false })
                    }
                    Spacer(Modifier.height(8.dp))
                    if (entity.meaningRu.isNotBlank() || entity.meaningEn.isNotBlank()) {
                        TranslationAccentBox {
                            translationContent(entity)
                        }
                    }
                    // Parts are drawn only when enabled and there is something to show: at least
                    // one part or a variant.
                    if (showParts && (data.parts.isNotEmpty() || data.variant != null)) {
                        KanjiPartsBlock(data, mnemonic, onPart = { v: KanjiPartInfo -> partState.value = v })
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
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
                        FavStar(
                            favorite = model.isFavorite("kanji", entity.kanji),
                            size = 24.dp,
                            onClick = { model.toggleFavorite("kanji", entity.kanji) },
                            onLongClick = { model.suppressKanji(entity.kanji); model.currentCard.value = null },
                            modifier = Modifier.offset(y = 2.dp),
                        )
                    }
                } else {
                    // Without a dictionary entry, the card shows only the glyph, this note, the
                    // filter bar and the list.
                    Spacer(Modifier.height(6.dp))
                    Text(tr("No dictionary entry for this kanji.", "Для этого кандзи нет записи в справочнике."), color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
                Spacer(Modifier.height(2.dp))
            }
            // Placed after the Column inside the Box so it draws over the header at the top end.
            // Closing goes through closeCard with the model, not just onClose.
            Icon(
                Icons.Filled.Clear,
                contentDescription = tr("Close", "Закрыть"),
                tint = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.align(Alignment.TopEnd).size(22.dp).clickable { closeCard(model, onClose) },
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
            // With no filter, the count reads "R of N" when fewer words are loaded than exist,
            // e.g. 20 loaded of 57 gives "(20 of 57)". With a filter, the count is the size of the
            // filtered words list.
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
            // The reset control exists only while a reading filter is active, and tapping it
            // returns to the full word list.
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
        // weight(1f) gives the list all remaining height, so the header and filter bar stay put
        // while only the list scrolls. The edge fade blends into the card background, or white
        // without a palette.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 10.dp)
                .lazyEdgeFade(listState, palette?.cardBg ?: Color.White),
            contentPadding = PaddingValues(bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The LazyColumn scope is passed on so wordList can emit its items into this list.
            wordList(words, model, this)
        }
        Spacer(Modifier.height(14.dp))
    }
}
