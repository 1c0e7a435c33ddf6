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

fun openCardChar(onCharClick: (String) -> Unit, data: KanjiCardData) {
    onCharClick(data.char)
}

private fun flagValue(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagValue(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

/** Повторный выбор того же ключа снимает выделение. */
fun toggleKeySelection(state: MutableState<String?>, key: String) {
    setSelectedKey(state, if (selectedKey(state) == key) null else key)
}

fun enableFlagFirst(state: MutableState<Boolean>) { setFlagValue(state, true) }

fun enableFlagSecond(state: MutableState<Boolean>) { setFlagValue(state, true) }

fun disableFlag(state: MutableState<Boolean>) { setFlagValue(state, false) }

/** Значения на карточке кандзи: RU первым, затем EN; пустые строки пропускаются. */
@Composable
fun ColumnScope.MeaningLines(entity: KanjiEntity) {
    if (entity.meaningRu.isNotBlank()) {
        RuEnLine("RU", entity.meaningRu, isFirst = true)
    }
    if (entity.meaningEn.isNotBlank()) {
        RuEnLine("EN", entity.meaningEn, isFirst = false)
    }
}

fun selectPart(state: MutableState<KanjiPartInfo?>, info: KanjiPartInfo) {
    setSelectedPart(state, info)
}

fun toggleFavoriteFirst(model: QuizViewModel, entity: KanjiEntity) {
    // The stored reading is kunyomi, or onyomi when kunyomi is blank.
    model.toggleFavorite(
        FavoriteEntity(
            type = "kanji",
            text = entity.kanji,
            reading = entity.kunyomi.ifBlank { entity.onyomi },
            meaningRu = entity.meaningRu,
            meaningEn = entity.meaningEn,
            jlptLevel = entity.jlptLevel
        )
    )
}

fun toggleFavoriteSecond(model: QuizViewModel, entity: KanjiEntity) {
    model.toggleFavorite(
        FavoriteEntity(
            type = "kanji",
            text = entity.kanji,
            reading = entity.kunyomi.ifBlank { entity.onyomi },
            meaningRu = entity.meaningRu,
            meaningEn = entity.meaningEn,
            jlptLevel = entity.jlptLevel
        )
    )
}

fun clearStackThen(model: QuizViewModel, onWordClick: () -> Unit) {
    // The card stack is cleared before the callback runs, so the callback sees an empty stack.
    model.clearKanjiCardStack()
    onWordClick()
}

fun clearSelectedKey(state: MutableState<String?>) {
    setSelectedKey(state, null)
}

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
    val pal = dictPalette(LocalAppTheme.current)
    // Without a dictionary palette, the dimmed colour falls back to the Material theme.
    val dim = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val v = data.variant
    Row(verticalAlignment = Alignment.Bottom) {
        // The label and part characters use different font sizes, so they are aligned by baseline
        // rather than by the row's bottom edge.
        Text(
            label,
            modifier = Modifier.alignByBaseline().padding(end = 8.dp),
            color = labelColor,
            fontSize = 13.sp
        )
        // With a variant set, only its character is shown and the regular parts list is ignored.
        val chars = if (v != null) listOf(v.ch) else data.parts
        chars.forEachIndexed { idx, ch ->
            if (idx > 0) {
                Text(
                    "+",
                    modifier = Modifier.alignByBaseline().padding(start = 4.dp, end = 4.dp),
                    color = dim,
                    fontSize = 12.sp
                )
            }
            // A part with no entry in partsInfo gets no click handler and is drawn in the dimmed
            // colour.
            val info = if (v != null) v else data.partsInfo[ch]
            // Color.Unspecified lets Text use its default colour when there is no dictionary
            // palette.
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
