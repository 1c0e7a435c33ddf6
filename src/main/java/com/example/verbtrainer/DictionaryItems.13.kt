package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Noun row ─────────────────────────────────────────────────────────────────

// Trailing badges of a noun row: single-kanji badge, particle badge and part-of-speech capsule.
@Composable
private fun RowScope.nounListItemContent(
    entity: NounEntity,
    particle: String?,
    onParticleClick: ((String) -> Unit)?,
    pos: String,
    onKanjiClick: ((String) -> Unit)?,
) {
    // The kanji badge appears only when singleKanji yields a value and a click handler is
    // supplied; otherwise the badge is omitted.
    val kanjiSingle = singleKanji(entity.kanji)
    if (kanjiSingle != null && onKanjiClick != null) {
        DictKanjiBadge(text = kanjiSingle, onClick = { onKanjiClick(kanjiSingle) })
    }
    // Both the particle and its handler must be present, so a particle without a handler shows no
    // badge.
    if (particle != null && onParticleClick != null) {
        DictParticleBadge(text = particle, onClick = { onParticleClick(particle) })
    }
    if (pos.isNotBlank()) {
        DictPosCapsule(text = pos)
    }
}

// ─── Kanji row ────────────────────────────────────────────────────────────────

@Composable
fun KanjiListItem(
    k:                KanjiEntity,
    onClick:          () -> Unit,
    onLongClick:      (() -> Unit)? = null,
    favStatus:        String?       = null,
) {
    val strings = LocalStrings.current
    DictItemSurface(
        jlptLevel   = k.jlptLevel,
        onClick     = onClick,
        onLongClick = onLongClick,
        stripeColor = favStripeColor(favStatus),
    ) {
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.Top,
        ) {
            // weight(1f) lets the text take the remaining width, which keeps the capsule at the
            // right edge.
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Blank readings are dropped before joining, so an empty onyomi with kunyomi "x"
                // gives "x" rather than "  x".
                val readings = listOf(k.onyomi, k.kunyomi)
                    .filter { it.isNotBlank() }
                    .joinToString("  ")

                val annotated = buildAnnotatedString {
                    withStyle(SpanStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)) {
                        append(k.kanji)
                    }
                    // The two-space separator sits inside this block, so a kanji with no readings
                    // gets no trailing spaces.
                    if (readings.isNotBlank()) {
                        withStyle(SpanStyle(
                            color    = MaterialTheme.colorScheme.secondary,
                            fontSize = 13.sp,
                        )) {
                            append("  ")
                            append(readings)
                        }
                    }
                }
                // A line height of 26sp leaves room for the 22sp kanji glyph.
                Text(text = annotated, lineHeight = 26.sp)

                // Any language other than RU falls back to the English meaning.
                val meaning = if (strings.lang == AppLanguage.RU) k.meaningRu else k.meaningEn
                if (meaning.isNotBlank()) {
                    Text(
                        text     = meaning,
                        color    = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        maxLines = 2,
                        style    = wrapStyle(),
                    )
                }
            }

            Box(modifier = Modifier.padding(top = 3.dp)) {
                DictPosCapsule(text = "Kanji")
            }
        }
    }
}
