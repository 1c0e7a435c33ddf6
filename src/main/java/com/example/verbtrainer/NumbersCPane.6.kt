package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The header row of column labels and the tappable data row that highlights
// the primary and accent columns.

@Composable
private fun NumCHeader(columns: List<String>) {
    val dp = dictPalette(LocalAppTheme.current)
    val variantColor = dp?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        columns.forEach { h ->
            Text(
                text = h,
                modifier = Modifier.weight(1f),
                color = variantColor,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
            )
        }
    }
}

@Composable
private fun NumCRow(
    columns: List<String>,
    groupIndex: Int,
    primaryCol: Int,
    accentCol: Int = -1,
    onClick: () -> Unit,
) {
    // Without a dictionary palette, each colour falls back to the Material scheme.
    val dp = dictPalette(LocalAppTheme.current)
    val cardBg = dp?.cardBg ?: MaterialTheme.colorScheme.surface
    val rowSeparator = dp?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val cardText = dp?.cardText ?: MaterialTheme.colorScheme.onSurface
    val cardText2 = dp?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val accent = LocalMenuStyle.current.accent
    // The divider sits above the row, outside its tint and click area.
    HorizontalDivider(thickness = 1.dp, color = rowSeparator)
    // Odd rows get a slightly tinted background.
    val bg = if (groupIndex % 2 == 1) lerp(cardBg, rowSeparator, 0.12f) else cardBg
    // The tint mixes 12% of the separator into the card colour. A negative odd groupIndex gives -1
    // from %, so it stays untinted.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .clickable(onClick = onClick)
            .heightIn(min = 32.dp)
            .padding(horizontal = 4.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every column has weight 1f, so the columns share the width equally.
        columns.forEachIndexed { c, text ->
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = when {
                    // Accent wins over primary for colour only, so a column that is both still
                    // gets the primary size and weight. The default -1 matches no index, so no
                    // column is accented.
                    c == accentCol -> accent
                    c == primaryCol -> cardText
                    else          -> cardText2
                },
                fontSize = when {
                    // Primary is tested first, so a primary column that is also the last one stays
                    // at 16sp.
                    c == primaryCol           -> 16.sp
                    c == columns.lastIndex    -> 12.sp   // last column smaller
                    else                      -> 13.sp
                },
                fontWeight = if (c == primaryCol) FontWeight.SemiBold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = if (c == primaryCol) 19.sp else 15.sp,
            )
        }
    }
}
