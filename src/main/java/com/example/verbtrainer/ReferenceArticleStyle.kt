/*
 * Builds the parts of a reference article screen with Compose: a header with glyph, title and
 * optional category, a one-line separator, and a clickable row that links to a particle pair.
 * Colors come from dictPalette for the current app theme when it returns non-null, otherwise from
 * the Material color scheme, and the accent comes from LocalMenuStyle. The header and the pair
 * link both end by drawing ReferenceArticleDivider, so callers get the separator without adding it
 * themselves. The header measures its glyph before layout to choose between a side-by-side and a
 * stacked arrangement.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Heading block of a reference article: the glyph sits beside the title,
 * or above it when the glyph is too wide for the available width.
 * Followed by a one-line separator.
 */
@Composable
fun ReferenceArticleHeader(
    glyph: String,
    title: String,
    category: String? = null,
    comparison: Boolean = false
) {
    val p = dictPalette(LocalAppTheme.current)
    val menu = LocalMenuStyle.current
    // Comparison headers and glyphs longer than two characters use 24sp, all others 40sp; for
    // example a two-character glyph in a normal header gets 40sp, and the copy below gives it a
    // 44sp line height.
    val glyphSize = if (comparison || glyph.length > 2) 24.sp else 40.sp
    val glyphStyle = LocalTextStyle.current.merge(BADGE_TEXT_STYLE).copy(
        fontSize = glyphSize,
        fontWeight = FontWeight.Bold,
        lineHeight = (glyphSize.value + 4).sp
    )
    // The glyph is measured on one unwrapped line with the same style the Text uses to draw it, so
    // the measured width matches the rendered one; the pixel width is converted to dp to compare
    // against maxWidth.
    val measureGlyph = rememberTextMeasurer()
    val density = LocalDensity.current
    val glyphWidth = with(density) {
        measureGlyph.measure(glyph, glyphStyle, softWrap = false, maxLines = 1).size.width.toDp()
    }

    // Bottom padding is 16dp for comparison headers and 6dp otherwise; the heading semantics mark
    // the whole block as one heading for accessibility services.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = if (comparison) 16.dp else 6.dp)
            .semantics { heading() }
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Stacks the glyph above the title when the glyph plus the 12dp row spacing exceeds
            // 42% of the available width; with maxWidth 300dp the limit is 126dp, so a 120dp glyph
            // (132dp with spacing) is stacked.
            val wrapGlyphAbovePreposition = glyphWidth + 12.dp > maxWidth * 0.42f
            if (wrapGlyphAbovePreposition) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = glyph,
                        color = menu.accent,
                        style = glyphStyle
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = title,
                            color = p?.cardText ?: MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 20.sp
                        )
                        // In comparison mode the category sits directly under the title inside the
                        // glyph block; in normal mode it is drawn instead on its own line after
                        // the block.
                        if (comparison && category != null) {
                            Text(
                                text = category,
                                color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 11.sp,
                                lineHeight = 14.sp
                            )
                        }
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = glyph,
                        color = menu.accent,
                        style = glyphStyle
                    )
                    // weight(1f) gives the title column only the width left after the glyph and
                    // spacing, so a long title wraps instead of squeezing the glyph.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = title,
                                color = p?.cardText ?: MaterialTheme.colorScheme.onSurface,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 20.sp
                            )
                            if (comparison && category != null) {
                                Text(
                                    text = category,
                                    color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 11.sp,
                                    lineHeight = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
        // Normal headers show the category full-width below the glyph block, start-aligned, with a
        // tighter 12sp line height than the comparison variant.
        if (!comparison && category != null) {
            Text(
                text = category,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                textAlign = TextAlign.Start,
                lineHeight = 12.sp
            )
        }
    }
    ReferenceArticleDivider()
}

/**
 * Draws a 1dp line in the palette's card border color, falling back to outlineVariant when
 * dictPalette returns null.
 */
@Composable
fun ReferenceArticleDivider() {
    val p = dictPalette(LocalAppTheme.current)
    HorizontalDivider(
        thickness = 1.dp,
        color = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    )
}

@Composable
fun ReferenceArticlePairLink(pair: ParticlePair, ru: Boolean, onClick: () -> Unit) {
    val p = dictPalette(LocalAppTheme.current)
    val menu = LocalMenuStyle.current
    // heightIn keeps the touch target at least 48dp tall even for short text, and Role.Button
    // tells accessibility services the row acts as a button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = 48.dp)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "${pair.a} / ${pair.b}",
                color = menu.accent,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 19.sp
            )
            // Shows the Russian or English description depending on ru, cut at the first period
            // and trimmed; "Movement. Used with…" shows "Movement", while text without a period is
            // kept whole.
            Text(
                text = (if (ru) pair.ru else pair.en).substringBefore('.').trim(),
                modifier = Modifier.fillMaxWidth(),
                color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                textAlign = TextAlign.Justify,
                lineHeight = 15.sp
            )
        }
        // The arrow has no content description, so it is treated as decorative; the row's click
        // handler carries the action.
        Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), tint = menu.accent)
    }
    ReferenceArticleDivider()
}
