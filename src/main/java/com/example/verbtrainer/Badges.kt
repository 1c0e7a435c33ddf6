package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// At most this many tag badges are shown per word.
private const val TAG_BADGES_MAX = 2

// Raw tags that open the keigo panel.
private val KEIGO_TAGS = setOf("hon", "hum", "pol")

// Level badge colors (N1…N5).
@Composable
fun levelColor(level: String): Color = when (level) {
    "N1" -> Color(0xFF9C27B0)   // purple
    "N2" -> Color(0xFFE91E63)   // pink
    "N3" -> Color(0xFFFF9800)   // orange
    "N4" -> Color(0xFF2196F3)   // blue
    "N5" -> Color(0xFF4CAF50)   // green
    else -> Color.Gray
}

// Pastel variants of the level colors.
@Composable
fun levelColorPastel(level: String): Color = when (level) {
    "N1" -> Color(0xFFE1BEE7)   // purple pastel
    "N2" -> Color(0xFFF8BBD9)   // pink pastel
    "N3" -> Color(0xFFFFE0B2)   // orange pastel
    "N4" -> Color(0xFFBBDEFB)   // blue pastel
    "N5" -> Color(0xFFC8E6C9)   // green pastel
    else -> Color(0xFFE0E0E0)
}

/**
 * Level colour for [theme]: the dark theme lifts the [levelColor] tone toward white so it reads on
 * its dark cards; every other theme uses [levelColor] as is.
 */
@Composable
fun levelColorFor(theme: AppTheme, level: String): Color =
    if (theme == AppTheme.DARK) lerp(levelColor(level), Color.White, DARK_LIFT) else levelColor(level)
// Outline around a level-colored card with an extra line along the bottom edge.
private fun Modifier.levelCardOutline(color: Color): Modifier = drawWithContent {
    // Content is drawn first so the outline sits on top of it.
    this.drawContent()
    val stroke = 1.dp.toPx()
    val radius = 8.dp.toPx()
    val strokeLine = 1.dp.toPx()
    val w = size.width
    val h = size.height
    val rect = Path().apply {
        addRoundRect(
            RoundRect(
                left = 0.5f, top = 0.5f, right = w - 0.5f, bottom = h - 0.5f,
                topLeftCornerRadius = CornerRadius(radius),
                topRightCornerRadius = CornerRadius(radius),
                bottomRightCornerRadius = CornerRadius(strokeLine),
                bottomLeftCornerRadius = CornerRadius(strokeLine)
            )
        )
    }
    // The stroke width is 1 px, not 1 dp. The 0.5f inset centers that 1 px stroke on the outermost
    // pixel row, so it is not clipped at the bounds.
    drawPath(rect, color, style = Stroke(width = 1f))
    // The line is centered at h - stroke/2 so its full width stays inside the card. At density 2,
    // stroke is 2 px and it covers h-2 to h. Its ends are inset by strokeLine to meet the nearly
    // square bottom corners.
    drawLine(
        color,
        Offset(strokeLine, h - stroke / 2f),
        Offset(w - strokeLine, h - stroke / 2f),
        stroke
    )
}
/**
 * The token is lowercased before matching, so "V5K" and "v5k" both map to Verb. Unknown tokens
 * give an empty string.
 */
fun posDisplay(token: String): String = when (token.lowercase()) {
    "v1", "v5", "vi", "vk", "vn", "vs", "vt", "vz",
    "v4t", "v5b", "v5g", "v5k", "v5m", "v5n", "v5r", "v5s", "v5t", "v5u",
    "v1-s", "vs-c", "vs-i", "vs-s",
    "v2a-s", "v2h-s", "v2m-s", "v2r-s", "v2t-k",
    "v5aru", "v5k-s", "v5r-i", "v5u-s" -> "Verb"
    "adj-ix", "adj-ku", "adj-na", "adj-pn",
    "adj-nari", "adj-shiku", "adj-f",
    "adj-i", "adj-t" -> "Adjective"
    "n", "n-t", "n-pr", "n-pref", "n-adv", "n-suf", "adj-no" -> "Noun"
    "adv", "adv-to" -> "Adverb"
    "exp" -> "Expression"
    "int" -> "Interjection"
    "prt" -> "Particle"
    "pn" -> "Pronoun"
    "conj" -> "Conjunction"
    "ctr" -> "Counter"
    "suf" -> "Suffix"
    "pref" -> "Prefix"
    "num" -> "Numeral"
    "aux", "aux-v", "aux-adj" -> "Auxiliary"
    else -> ""
}

// Badge color for a part-of-speech label.
fun posColor(label: String): Color = when (label) {
    "Verb" -> Color(0xFF43A047)        // green
    "Adjective" -> Color(0xFFF57C00)   // orange
    "Noun" -> Color(0xFF1E88E5)        // blue
    "Kanji" -> Color(0xFF00838F)       // dark cyan
    "Adverb" -> Color(0xFF8E24AA)      // purple
    "Numeral", "Counter" -> Color(0xFF6D4C41)        // brown
    "Expression" -> Color(0xFF00897B)  // teal
    "Pronoun" -> Color(0xFFD81B60)     // pink
    // deep purple (particles, interjections, conjunctions)
    "Particle", "Interjection", "Conjunction" -> Color(0xFF5E35B1)
    else -> Color(0xFF607D8B)
}

/** Part-of-speech colour for [theme]; lifted toward white on the dark theme like [levelColorFor]. */
fun posColorFor(theme: AppTheme, label: String): Color =
    if (theme == AppTheme.DARK) lerp(posColor(label), Color.White, DARK_LIFT) else posColor(label)

/**
 * Unknown labels are returned unchanged, so the short form never comes out empty for a non-empty
 * label.
 */
fun posShort(label: String): String = when (label) {
    "Verb" -> "V"
    "Adjective" -> "Adj"
    "Noun" -> "N"
    "Pronoun" -> "Pron"
    "Adverb" -> "Adv"
    "Counter" -> "Ctr"
    "Numeral" -> "Num"
    "Kanji" -> "Kanji"
    "Auxiliary" -> "Aux"
    "Suffix" -> "Suf"
    "Prefix" -> "Pref"
    "Conjunction" -> "Conj"
    "Particle" -> "Part"
    "Interjection" -> "Int"
    "Expression" -> "Exp"
    else -> label
}

// Russian name of a part of speech.
fun posRuName(label: String): String = when (label) {
    "Verb" -> "глагол"
    "Adjective" -> "прилагательное"
    "Noun" -> "существительное"
    "Pronoun" -> "местоимение"
    "Adverb" -> "наречие"
    "Kanji" -> "кандзи (иероглиф)"
    "Expression" -> "выражение / устойчивая фраза"
    "Particle" -> "частица"
    "Interjection" -> "междометие"
    "Conjunction" -> "союз"
    "Numeral" -> "числительное"
    "Counter" -> "счётный суффикс"
    "Suffix" -> "суффикс"
    "Prefix" -> "префикс (приставка)"
    "Auxiliary" -> "вспомогательное слово"
    else -> "часть речи"
}

// Tooltip for a POS badge, localized via tr: the label, or the label with its Russian name.
@Composable
fun posTooltip(label: String): String =
    tr(label, "$label – ${posRuName(label)}")

// POS badge. short=true — outlined badge with the short label; otherwise a tinted card badge.
// Tap shows the tooltip.
@Composable
fun PosBadge(label: String, short: Boolean, pulse: Boolean = false, pulseBorder: Boolean = false) {
    val tip = posTooltip(label)
    val toaster = LocalToaster.current
    val theme = LocalPosTheme.current
    // A non-null LocalPosTheme replaces the default posColor palette. CardPosCapsule uses the same
    // rule, so both kinds of badge share colors.
    val color = if (theme != null) posColorFor(theme, label) else posColor(label)
    if (short) {
        val shape = RoundedCornerShape(8.dp)
        Surface(
            modifier = Modifier.clickable { toaster(tip) },
            shape = shape,
            color = Color.Transparent,
            border = BorderStroke(1.dp, color)
        ) {
            Text(
                posShort(label),
                modifier = Modifier.padding(
                    horizontal = BADGE_PAD_H,
                    vertical = BADGE_PAD_V
                ),
                color = color, fontSize = BADGE_FONT, fontWeight = FontWeight.Normal, maxLines = 1
            )
        }
    } else {
        CardBadge(label, color, onClick = { toaster(tip) })
    }
}

// JLPT level badge on a card, tinted with the level colour of the current theme; none for a blank level.
@Composable
fun LevelBadge(level: String) {
    if (level.isBlank()) return
    CardBadge(level, levelColorFor(LocalAppTheme.current, level))
}

// Frame for card badges: accent tint at 14%, transparent border; clickable when [onClick] is set.
@Composable
fun CardBadgeFrame(color: Color, onClick: (() -> Unit)?, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    val tint = color.copy(alpha = 0.14f)
    val frame = BorderStroke(1.dp, Color.Transparent)
    // The clip comes before clickable so the press ripple is bounded by the rounded shape.
    val mod = if (onClick != null) Modifier.clip(shape).clickable { onClick() }
    else Modifier
    Surface(
        modifier = mod,
        shape = shape, color = tint, border = frame
    ) { Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) { content() } }
}

@Composable
fun CardBadge(
    text: String,
    color: Color,
    onClick: (() -> Unit)? = null
) = CardBadgeFrame(color, onClick) {
    Text(
        text,
        color = color, fontSize = 12.sp, fontWeight = FontWeight.Normal, maxLines = 1
    )
}

// Outlined word tag badge, colored by the dictionary palette (cardText2) or onSurfaceVariant.
// Tap runs [onClick] if given, otherwise shows [tip] (or the text) as a toast.
@Composable
private fun TagBadge(text: String, tip: String?, onClick: (() -> Unit)? = null) {
    val appTheme = LocalAppTheme.current
    val palette = dictPalette(appTheme)
    val base = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val toaster = LocalToaster.current
    // An explicit action takes priority, so a badge with both onClick and a tip never shows the
    // toast.
    val onTag: (String) -> Unit = { t ->
        if (onClick != null) onClick() else toaster(t)
    }
    val shape = RoundedCornerShape(8.dp)
    // A badge with neither a tip nor an action is left unclickable rather than toasting its own
    // text.
    val mod = if (tip == null && onClick == null) Modifier
    else Modifier.clip(shape).clickable { onTag(tip ?: text) }
    Surface(
        modifier = mod,
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, base.copy(alpha = 0.45f))
    ) {
        Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) {
            Text(
                text,
                color = base.copy(alpha = 0.9f), fontSize = 12.sp, maxLines = 1
            )
        }
    }
}

// Tag badges for a word, at most [TAG_BADGES_MAX].
// Keigo tags call [onKeigo], a known abbreviation calls [onAbbr].
@Composable
fun WordTagBadges(
    word: String,
    reading: String,
    onKeigo: (() -> Unit)? = null,
    onAbbr: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val ru = LocalStrings.current.lang == AppLanguage.RU
    // Collect the tags + tooltips from the known lists (WordTags) in the background, deduplicated by label.
    val tags by produceState(emptyList<Triple<String, String?, String>>(), word, reading, ru) {
        // The lookup runs off the main thread. Until it finishes, tags stays an empty list and no
        // badges are drawn. A change of word, reading or language restarts it.
        value = withContext(Dispatchers.IO) {
            val out = ArrayList<Triple<String, String?, String>>()
            for (tag in WordTags.of(context, word, reading)) {
                // Tags with no label for this language are dropped here and never become badges.
                val label = WordTags.label(tag, ru) ?: continue
                out += Triple(label, WordTags.tip(tag, ru), tag)
            }
            val seen = HashSet<String>()
            // Keeps only the first triple for each label, in the order WordTags.of returned them,
            // so that first raw tag decides the click action.
            out.filter { seen.add(it.first) }
        }
    }
    // The limit is applied after deduplication and label lookup, so duplicate or unlabeled tags
    // never use up one of the TAG_BADGES_MAX slots.
    for ((label, tip, raw) in tags.take(TAG_BADGES_MAX)) {
        // With a tip, the toast reads like "label – tip". Without one, hint is null, which can
        // make the badge inert.
        val hint = if (tip != null) "$label – $tip" else null
        val onTag = when {
            raw in KEIGO_TAGS -> onKeigo
            // The abbr tag only opens the abbreviation panel when the word matches a known
            // abbreviation. Otherwise onTag is null, and TagBadge falls back to toasting the hint.
            raw == "abbr" && Abbreviations.matches(word) != null -> onAbbr
            else -> null
        }
        TagBadge(label, hint, onTag)
    }
}

// Short POS badge.
@Composable
private fun PosChip(label: String) = PosBadge(label, short = true)

// POS capsule on a card: tinted frame with the label and an optional modifier tag.
// [short] — short POS label.
@Composable
fun CardPosCapsule(
    label: String,
    modifierTag: String = "",
    short: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val theme = LocalPosTheme.current
    val c = if (theme != null) posColorFor(theme, label) else posColor(label)
    CardBadgeFrame(c, onClick) {
        Text(
            buildAnnotatedString {
                append(if (short) posShort(label) else label)
                // A blank or whitespace-only modifierTag adds neither the separator nor the tag.
                if (modifierTag.isNotBlank()) {
                    // The separator is dimmer than the tag (0.4 vs 0.65 alpha), so the tag reads
                    // as secondary to the label.
                    withStyle(SpanStyle(color = c.copy(alpha = 0.4f))) { append(" · ") }
                    withStyle(SpanStyle(color = c.copy(alpha = 0.65f))) { append(modifierTag) }
                }
            },
            color = c, fontSize = 12.sp, fontWeight = FontWeight.Normal, maxLines = 1
        )
    }
}
