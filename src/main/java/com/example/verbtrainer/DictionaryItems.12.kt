package com.example.verbtrainer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Compact row summarising folded entries: the count and up to four favourite readings on the
 * left, a chevron on the right that turns when expanded; tapping the row calls [onClick].
 */
@Composable
fun DictFoldRow(items: List<WordItem>, expanded: Boolean, onClick: () -> Unit) {
    val s       = LocalStrings.current
    val palette = dictPalette(LocalAppTheme.current)
    val subC    = palette?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant
    val surfC   = palette?.cardBorder
        ?: MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
    // The count covers every folded item, not just favourites.
    val n    = items.size
    // Blank or missing favourite readings are dropped, so they neither appear in the list nor
    // count towards the four-item limit.
    val favs = items.mapNotNull { it.favReading?.takeIf(String::isNotBlank) }
    // Only the first four favourite readings are shown; five or more get a trailing "…", so six
    // favourites give "a · b · c · d…".
    val list = favs.take(4).joinToString(" · ") + if (favs.size > 4) "…" else ""
    val word = if (s.lang == AppLanguage.RU) "ещё $n ${ruEntriesWord(n)}"
               else "$n more ${if (n == 1) "entry" else "entries"}"
    // With no favourites the line is only the count, with no dangling colon.
    val line = if (list.isBlank()) word else "$word: $list"
    // A 180° turn makes the down arrow point up while expanded.
    val rot  by animateFloatAsState(targetValue = if (expanded) 180f else 0f, label = "foldChevron")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, surfC, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text take the remaining width and ellipsize on one line, so the
        // chevron is never pushed off the row.
        Text(
            line,
            modifier = Modifier.weight(1f),
            color = subC,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .graphicsLayer { rotationZ = rot },
            tint = subC
        )
    }
}

// Russian plural of "entry": 1 запись, 2-4 записи, 5+ записей.
private fun ruEntriesWord(n: Int): String {
    // Numbers ending in 11 to 14 take "записей" whatever their last digit, so 11 and 112 give
    // "записей" while 21 gives "запись".
    val mod100 = n % 100
    if (mod100 in 11..14) return "записей"
    return when (n % 10) {
        1 -> "запись"; 2 -> "записи"; 3 -> "записи"; 4 -> "записи"
        else -> "записей"
    }
}

/** 名詞 — noun entry in the dictionary list. */

@Composable
fun NounListItem(
    noun: NounEntity, onClick: () -> Unit,
    freqRank: Int = 0, onKanjiTap: ((String) -> Unit)? = null,
    onParticleTap: ((String) -> Unit)? = null, onLongClick: (() -> Unit)? = null, favStatus: String? = null
) {
    val s = LocalStrings.current
    DictItemSurface(noun.jlptLevel, onClick, onLongClick, favStripeColor(favStatus)) {
        // Splitting on single spaces can yield empty tokens, so the first non-blank one is taken;
        // a blank pos passes "" to posDisplay.
        val firstPos = noun.pos.split(" ").firstOrNull { it.isNotBlank() }
        val posLabel = posDisplay(firstPos ?: "")
        val particle = particleArticleFor(noun.kanji)
        DictItemContent(
            kanji = noun.kanji,
            reading = noun.reading,
            translation = if (s.lang == AppLanguage.RU) noun.translationRu else noun.translationEn,
            freqRank = freqRank
        ) {
            nounListItemContent(noun, particle, onParticleTap, posLabel, onKanjiTap)
        }
    }
}

// NounEntity-specific content for DictItemContent

@Composable
private fun RowScope.nounListItemContent(
    noun: NounEntity, particle: String, onParticleTap: ((String) -> Unit)?,
    posLabel: String, onKanjiTap: ((String) -> Unit)?
) {
    // No particle text is drawn when the lookup returns empty, and it is tappable only when
    // onParticleTap is given.
    if (particle.isNotEmpty()) {
        Text(" $particle",
            color = particleColor(), fontSize = 15.sp, fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = if (onParticleTap != null)
                Modifier.clickable { onParticleTap(particle) }
            else Modifier)
    }
    // Part-of-speech badge
    Spacer(Modifier.width(6.dp))
    val palette = dictPalette(LocalAppTheme.current)
    val badgeBg = palette?.badgeBg ?: MaterialTheme.colorScheme.primaryContainer
    val badgeFg = palette?.pitch   ?: MaterialTheme.colorScheme.primary
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(badgeBg)
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) {
        Text(posLabel, color = badgeFg, fontSize = 9.sp, fontWeight = FontWeight.Bold)
    }
}
