package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable helpers of the dictionary screen that draw the recent-word
// history menu entries, the kanji tile, and the flashing text modifier.

@Composable
private fun searchHistoryRow(barColor: Color, entry: SearchHistoryEntry, palette: DictPalette?, strings: Strings) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.width(4.dp).height(18.dp)
                .clip(RoundedCornerShape(2.dp)).background(barColor)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = entry.key,
            color = palette?.cardText ?: Color(0xFF1E1E22),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The reading is skipped when blank or identical to the key, so kana-only words don't show
        // the same text twice.
        if (entry.reading.isNotBlank() && entry.reading != entry.key) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = entry.reading,
                color = palette?.cardText2 ?: Color(0xFF8A8A90),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(10.dp))
        // The gloss follows the UI language and falls back to the other language when blank; if
        // both are blank the text is empty.
        val secondary = if (strings.lang == AppLanguage.RU) entry.ru.ifBlank { entry.en } else entry.en.ifBlank { entry.ru }
        // The key has no weight and is measured first, so this gloss gets only the remaining width
        // and ellipsizes first.
        Text(
            text = secondary,
            color = palette?.cardText2 ?: Color(0xFF6E6E76),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

private fun onHistoryEntryClick(function: () -> Unit, model: QuizViewModel, entry: SearchHistoryEntry) {
    // The callback runs before the model call.
    function()
    model.openWordByTypeKey(entry.type, entry.key)
}

@Composable
private fun clearHistoryLabel(strings: Strings, palette: DictPalette?) {
    Text(
        text = strings.clearHistory,
        color = palette?.hint ?: Color(0xFF9E9E9E),
        fontSize = 13.sp,
    )
}

@Composable
private fun clearHistoryIcon(palette: DictPalette?) {
    Icon(
        Icons.Default.Clear,
        contentDescription = null,
        tint = palette?.hint ?: Color(0xFF9E9E9E),
        modifier = Modifier.size(16.dp),
    )
}

private fun onClearRecentWordsClick(function: () -> Unit, model: QuizViewModel) {
    function()
    model.clearRecentWords()
}

@Composable
private fun recentWordsMenuContent(content: @Composable () -> Unit) {
    content()
}

@Composable
fun KanjiSquare(
    verb: VerbEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .border(1.dp, levelColorPastel(verb.jlptLevel), RoundedCornerShape(4.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = verb.infinitive,
            color = levelColor(verb.jlptLevel),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(2.dp),
        )
    }
}

/**
 * Alpha falls linearly from 1 at progress 0 to 0.15 at progress 1, e.g. 0.5 gives 0.575. Because
 * progress is read inside the layer block, its changes redraw the layer without recomposing; when
 * inactive the modifier is returned unchanged.
 */
fun Modifier.flashText(active: Boolean, progress: () -> Float): Modifier =
    if (!active) this else graphicsLayer { alpha = 1f - progress() * 0.85f }
