package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── List items ────────────────────────────────────────────────────────────────
@Composable
private fun DictItemContent(
    infinitive: String,
    reading: String,
    translation: String,
    freqRank: Int,
    badges: @Composable RowScope.() -> Unit
) {
    val density = androidx.compose.ui.platform.LocalDensity.current
    val fontScale = density.fontScale
    val lang = LocalStrings.current.lang
    // Russian rows get 1.dp less padding above and below than every other language.
    val (topPad, bottomPad) = if (lang == AppLanguage.RU) 1.dp to 2.dp else 2.dp to 3.dp
    val infLineH = with(density) { 17.sp.toDp() } * fontScale
    val transLineH = with(density) { 11.sp.toDp() } * fontScale
    val gapSize = 2.dp * 2
    // The infinitive and translation both write this flag, so whichever reports last decides
    // whether the dots hide.
    var textOverflow by remember { mutableStateOf(false) }
    // Frequency dots are dropped when the text overflows or the font scale is large.
    val hideDots = textOverflow || fontScale >= 1.30f

    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = topPad, bottom = bottomPad),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            ShrinkToFitText(
                infinitive,
                TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Normal),
                0.5f,
                onOverflow = { textOverflow = it }
            )
            ShrinkToFitText(reading, TextStyle(fontSize = 11.sp, color = Color(0xFF6B6E7A)), 0.6f)
            ShrinkToFitText(
                translation,
                TextStyle(fontSize = 11.sp, color = MaterialTheme.colorScheme.onBackground),
                onOverflow = { textOverflow = it }
            )
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // Height is the top padding plus the infinitive and translation line heights plus two
            // 2.dp gaps, so badges centre against the text block; at fontScale 1 in English that
            // is 2 + 17 + 4 + 11 = 34.dp.
            Row(
                modifier = Modifier.height((topPad + infLineH + gapSize + transLineH)),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) { badges() }
            // A rank of 0, the callers' default, means no frequency data, so no dots are drawn.
            if (freqRank > 0 && !hideDots) {
                Spacer(Modifier.height(4.dp))
                FreqDots(freqRank)
            }
        }
    }

}

@Composable
fun VerbListItem(
    verb: VerbEntity,
    onClick: () -> Unit,
    freqRank: Int = 0,
    onKanjiTap: ((String) -> Unit)? = null,
    onConjTap: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    favStatus: String? = null
) {
    val stripeColor = favStripeColor(favStatus)
    DictItemSurface(verb.jlptLevel, onClick, onLongClick, stripeColor) {
        val lang = LocalStrings.current.lang
        DictItemContent(
            verb.infinitive,
            verb.reading,
            if (lang == AppLanguage.RU) verb.translationRu else verb.translationEn,
            freqRank
        ) {
            // The kanji badge appears only when singleKanji finds one and the caller supplied a
            // tap handler.
            val kanji = singleKanji(verb.infinitive)
            if (kanji != null && onKanjiTap != null) {
                // Keyed on both the handler and the kanji so the badge gets a stable lambda until
                // either changes.
                val tap = remember(onKanjiTap, kanji) { { onKanjiTap(kanji) } }
                DictKanjiBadge(kanji, tap)
            }
            // Only verbs carry a part-of-speech capsule; adjective rows show just the kanji badge.
            DictPosCapsule("Verb", verbGroupRoman(verb.group), verb.group)
        }
    }
}

@Composable
fun AdjListItem(
    adj: AdjectiveEntity,
    onClick: () -> Unit,
    freqRank: Int = 0,
    onKanjiTap: ((String) -> Unit)? = null,
    onConjTap: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    favStatus: String? = null
) {
    val strings = LocalStrings.current
    val stripeColor = favStripeColor(favStatus)
    DictItemSurface(adj.jlptLevel, onClick, onLongClick, stripeColor) {
        DictItemContent(
            adj.infinitive,
            adj.reading,
            if (strings.lang == AppLanguage.RU) adj.translationRu else adj.translationEn,
            freqRank
        ) {
            val adjKanjiWord = singleKanji(adj.infinitive)
            if (adjKanjiWord != null) {
                if (onKanjiTap != null) {
                    val tapKanji = adjKanjiWord
                    val onTap = remember(onKanjiTap, tapKanji) { { onKanjiTap(tapKanji) } }
                    DictKanjiBadge(adjKanjiWord, onTap)
                }
            }
        }
    }
}
