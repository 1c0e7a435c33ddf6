package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Blank query: a paged slice of filtered. Otherwise: an optional de-conjugation banner, then
 * animFiltered. The suggest button and footer always follow.
 */
private fun LazyListScope.populateWordList(
    query: String,
    filtered: List<WordItem>,
    model: QuizViewModel,
    animFiltered: List<WordItem>,
    visibleCount: MutableState<Int>,
    wordRow: @Composable (WordItem) -> Unit,
    p: DictPalette?,
    inflected: SnapshotStateList<WordItem>,
    focusManager: FocusManager,
    hwInput: HandwritingInputState,
    suggestQuery: MutableState<String?>,
) {
    if (query.isBlank()) {
        // take() returns the whole list when visibleCount exceeds its size, and throws if the
        // count is negative.
        val list = filtered.take(visibleCount.value)
        items(list) { item ->
            wordRow(item)
        }
    } else {
        // de-conjugation banner: shown above the search results
        if (model.deconjResults.isNotEmpty()) {
            // Shown only for non-blank queries that have hits, and always before the result rows.
            item {
                DeconjBanner(query, model.deconjResults, p) { hit ->
                    model.openDeconjHit(hit)
                }
            }
        }
        // Search results use animFiltered uncapped; visibleCount limits only the blank-query list.
        items(animFiltered) { item ->
            wordItemRowWithSelection(item, wordRow, inflected)
        }
    }
    // The fixed key keeps this button's identity while the number of items above it changes.
    item(key = "suggest_word") {
        // Focus and handwriting input are closed before suggestQuery is set. Non-Japanese queries
        // store "", not null.
        OutlinedButton(
            onClick = {
                // Prefill the suggestion with the query only when it is Japanese.
                focusManager.clearFocus()
                hwInput.close()
                suggestQuery.value = if (isJapaneseQuery(query)) query else ""
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = decorPlate(p?.cardBg ?: MaterialTheme.colorScheme.surface), contentColor = p?.searchText ?: MaterialTheme.colorScheme.onSurface),
            border = BorderStroke(1.dp, p?.cardBorder ?: MaterialTheme.colorScheme.outline),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        ) { SuggestWordLabel() }
    }
    // trailing footer
    item { dictionaryFooter() }
}

@Composable
private fun DeconjBanner(query: String, results: List<QuizViewModel.DeconjHit>, p: DictPalette?, onTap: (QuizViewModel.DeconjHit) -> Unit) {
    val s = LocalStrings.current
    val bg: Color = p?.raisedSurface ?: Color(0xFFF6E9F9)
    // Multiplies the existing alpha rather than replacing it, and only when decoration is on.
    val cardBg = if (LocalDictionaryDecoration.current) bg.copy(alpha = bg.alpha * DICT_CARD_ALPHA) else bg
    val border: Color = p?.cardBorder ?: Color(0xFFD9C9DE)
    val textPri: Color = p?.cardText ?: Color(0xFF1E1E22)
    val textSec: Color = p?.cardText2 ?: Color(0xFF6E6E76)
    val theme = LocalAppTheme.current
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, border),
    ) {
        DeconjBannerContent(query, textSec, results, onTap, textPri, theme, s)
    }
}
