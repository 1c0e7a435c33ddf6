package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Private composables that draw a grouped card with a header row and a subheading row.

@Composable
private fun NumCGroup(title: String, detail: String? = null, content: @Composable ColumnScope.() -> Unit) {
    val ct = LocalAppTheme.current
    val pal = dictPalette(ct)
    // When dictPalette returns null, the colours fall back to the Material colour scheme.
    val cardBg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val cardBrd = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    // The header is blended 35% toward the border colour, while subheads use 12%, so the header
    // stands out more.
    val headerBg = lerp(cardBg, cardBrd, 0.35f)
    val subCol =
        pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val shape = RoundedCornerShape(8.dp)
    // Padding comes before clip, so the bottom gap sits outside the rounded card. Clip comes
    // before background, so the fill follows the rounded corners, and the border is drawn last so
    // it sits on top.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(shape)
            .background(cardBg)
            .border(1.dp, cardBrd, shape)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(headerBg)
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val accent = LocalMenuStyle.current.accent
            // The weight makes the title take the leftover width, which keeps the detail at the
            // right edge at its natural size.
            Text(
                title,
                modifier = Modifier.weight(1f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = accent,
                lineHeight = 16.sp,
            )
            detail?.let { Text(it, fontSize = 11.sp, color = subCol) }
        }
        HorizontalDivider(thickness = 1.dp, color = cardBrd)
        content()
    }
}

@Composable
private fun NumCSubhead(title: String, first: Boolean = false) {
    val ct = LocalAppTheme.current
    val pal = dictPalette(ct)
    val cardBg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val cardBrd = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    // Pass first = true for the subhead that opens a group, because NumCGroup already draws a
    // divider above its content and this avoids a double line.
    if (!first) HorizontalDivider(thickness = 1.dp, color = cardBrd)
    Text(
        title,
        modifier = Modifier
            .fillMaxWidth()
            .background(lerp(cardBg, cardBrd, 0.12f))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface,
        lineHeight = 15.sp,
    )
}
