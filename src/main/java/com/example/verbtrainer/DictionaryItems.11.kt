package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AdjListItem(
    adj: AdjectiveEntity,
    strings: Strings,
    index: Int,
    onKanjiClick: ((String) -> Unit)? = null
) {
    DictItemContent(
        adj.kanji,
        adj.reading,
        if (strings.lang == AppLanguage.RU) adj.translationRu else adj.translationEn,
        index
    ) {
        val singleKanji = singleKanji(adj.kanji)
        // The badge appears only when singleKanji gives a value and a click callback is supplied.
        if (singleKanji != null) {
            onKanjiClick?.let { cb ->
                DictKanjiBadge(kanji = singleKanji, onClick = remember(cb, singleKanji) { { cb(singleKanji) } })
            }
        }
        // A type that is neither i-type nor "na" gets an empty hint, so the capsule shows the
        // label alone.
        val adjHint = if (isIAdjType(adj.type)) "\u3044" else if (adj.type == "na") "\u306a" else ""
        DictPosCapsule(posLabel = "Adjective", hint = adjHint)
    }
}

// ── Square card ───────────────────────────────────────────────────────────────
// No reading, no badge, no translation — kanji + い/な hint only.

@Composable
fun AdjSquare(
    adj: AdjectiveEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val ac = levelColor(adj.jlptLevel)
    // Clipping before clickable keeps the ripple inside the rounded corners.
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        color = ac.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, ac.copy(alpha = 0.30f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    adj.kanji,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                // Any type that is not i-type shows な here, including types the list item leaves
                // without a hint.
                Text(
                    if (isIAdjType(adj.type)) "い" else "な",
                    fontSize = 10.sp,
                    color = ac.copy(alpha = 0.7f)
                )
            }
        }
    }
}
