/*
 * Builds the rows of a keigo reference table in Compose: an outer block column, a header row, and
 * one row per verb with one column per entry of KEIGO_LABELS. The header and the verb rows both
 * walk KEIGO_LABELS in the same order and give every cell weight(1f) with 4dp side padding, so
 * their columns line up. The plain flag, used by both, drops background fills, shrinks padding and
 * fonts, and hides the header's meaning line. Both the header and the verb row finish with
 * ReferenceArticleDivider.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Puts the caller's rows in a full-width column. The caller's modifier comes first, and
 * fillMaxWidth plus 4dp of vertical padding are chained after it.
 */
@Composable
fun ReferenceKeigoBlock(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
fun ReferenceKeigoTableHeader(plain: Boolean = false) {
    // When dictPalette gives null for the current theme, each colour falls back to the
    // MaterialTheme scheme.
    val palette = dictPalette(LocalAppTheme.current)
    val surface = palette?.cardBg ?: MaterialTheme.colorScheme.surface
    val outline = palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    // The header tint sits 22% of the way from the card surface toward the border colour.
    val tinted = lerp(surface, outline, 0.22f)
    val headerLabels = listOf(
        tr("Others", "О другом"),
        tr("Self", "О себе"),
        tr("Polite", "Вежливо"),
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (!plain) Modifier.background(tinted.copy(alpha = 1f)) else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = if (plain) 3.dp else 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The column index picks the caption from headerLabels. That list has three entries,
            // so KEIGO_LABELS must not have more than three. The level picks the text colour, and
            // the meaning is the small second line.
            KEIGO_LABELS.forEachIndexed { index, (level, meaning) ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        headerLabels[index],
                        color = keigoColor(level),
                        fontSize = if (plain) 11.sp else 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 14.sp,
                    )
                    if (!plain) {
                        Text(
                            meaning,
                            color = keigoColor(level),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            lineHeight = 13.sp,
                        )
                    }
                }
            }
        }
        // The divider sits inside the header column, under the caption row.
        ReferenceArticleDivider()
    }
}

@Composable
fun ReferenceKeigoVerbRow(
    verb: KeigoVerb,
    ru: Boolean,
    onWordTap: (String, Int, String?) -> Unit,
    striped: Boolean = false,
    highlightedLevel: KeigoLevel? = null,
    plain: Boolean = false,
    showVerb: Boolean = true,
) {
    val palette = dictPalette(LocalAppTheme.current)
    val tx = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val txm = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // Striped rows shift the background 8% toward the border colour, so that callers can alternate
    // row shades.
    var bg = palette?.cardBg ?: MaterialTheme.colorScheme.surface
    if (striped) {
        val outline = palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
        bg = lerp(bg, outline, 0.08f)
    }

    // Holds one list of forms per column, in KEIGO_LABELS order, so that forms[i] lines up with
    // header column i.
    val forms = KEIGO_LABELS.map { (level, _) -> formsOf(verb, level) }
    // The grid height is the longest column. For example, sizes 2, 1 and 0 give two rows. If every
    // column is empty, it is still one row, so the "General pattern" note can appear.
    val maxRows = forms.maxOf { it.size }.coerceAtLeast(1)
    val cellPadding = 8.sp
    // The 8sp top gap is turned into dp with the current density, so it grows with the user's font
    // scale.
    val cellPaddingDp = with(LocalDensity.current) { cellPadding.toDp() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (plain) Modifier else Modifier.background(bg))
            .padding(top = if (plain) 1.dp else 3.dp, bottom = if (plain) 2.dp else 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showVerb) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp)
                    .padding(top = cellPaddingDp)
                    .padding(bottom = if (plain) 5.dp else 2.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TappableJapaneseText(
                    text = verb.plain.furi(),
                    baseSize = 15.sp,
                    color = tx,
                    lineHeightFactor = 1.15f,
                    bold = true,
                    onWordTap = onWordTap,
                )
                // With weight(1f), the meaning fills the width left after the furigana verb and
                // the 6dp spacing.
                Text(
                    "· ${if (ru) verb.meaningRu else verb.meaningEn}",
                    modifier = Modifier.weight(1f),
                    color = txm,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The table is drawn row by row. Each row has a Box for every column, so shorter
            // columns leave empty cells that keep their minimum height and the columns stay
            // aligned.
            for (row in 0 until maxRows) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    forms.forEachIndexed { columnIndex, colForms ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 4.dp)
                                .padding(top = cellPaddingDp)
                                .heightIn(min = if (plain) 13.dp else 15.dp),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            // getOrNull gives null once the row index passes the end of this
                            // column, which sends the cell to the fallback branch.
                            colForms.getOrNull(row)?.let { form ->
                                val isHighlighted = KEIGO_LABELS[columnIndex].first == highlightedLevel
                                TappableJapaneseText(
                                    text = form.furi(),
                                    baseSize = if (form.text.length > 8) 11.sp else 12.sp,
                                    color = tx,
                                    center = true,
                                    modifier = if (isHighlighted) Modifier.border(1.dp, tx, RoundedCornerShape(4.dp)) else Modifier,
                                    lineHeightFactor = if (plain) 1.15f else 1.3f,
                                    bold = true,
                                    onWordTap = onWordTap,
                                )
                            } ?: run {
                                // The note appears only in the first row of a column that has no
                                // forms at all. Cells past the end of a non-empty column stay
                                // blank.
                                if (colForms.isEmpty() && row == 0) {
                                    Text(
                                        tr("General pattern", "Общая модель"),
                                        color = txm,
                                        fontSize = 11.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 14.sp,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // This divider is emitted after the outer Column, not inside it. It therefore becomes a
    // sibling of the row in the caller's layout and falls outside the striped background.
    ReferenceArticleDivider()
}
