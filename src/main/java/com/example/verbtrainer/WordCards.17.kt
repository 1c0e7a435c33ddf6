package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun popGood(): Color {
    val d = LocalAppTheme.current == AppTheme.DARK
    return if (d) Color(0xFF97C459) else Color(0xFF3B6D11)
}
@Composable fun popWarn(): Color {
    val d = LocalAppTheme.current == AppTheme.DARK
    return if (d) Color(0xFFE0A33E) else Color(0xFFA35A1D)
}
@Composable fun popIntro(): Color {
    val p = dictPalette(LocalAppTheme.current)
    // Themes without a palette fall back to the Material colour scheme.
    return p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
}
@Composable fun popBody(): Color {
    val p = dictPalette(LocalAppTheme.current)
    return p?.cardText ?: MaterialTheme.colorScheme.onSurface
}

@Composable
private fun StyledGroupCard(title: String, current: Boolean, content: @Composable ColumnScope.() -> Unit) {
    val accent = popAccent()

    // Put the kana/kanji part of the title on its own line.
    val titleText = run {
        // Only hiragana/katakana (0x3040–0x30FF) and CJK ideographs (0x4E00–0x9FFF) count, so
        // Latin text and digits stay on the first line.
        val idx = title.indexOfFirst { it.code in 0x3040..0x30FF || it.code in 0x4E00..0x9FFF }
        // The break is added only when such a character appears after the start: "Group 1 たべる"
        // becomes "Group 1\nたべる", while a title starting with kana or having none is left as is.
        if (idx > 0) title.substring(0, idx).trimEnd() + "\n" + title.substring(idx) else title
    }

    // Rounded card; the current group gets a thicker accent border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = popBg(),
        border = BorderStroke(if (current) 1.5.dp else 1.dp, if (current) accent else popBorder()),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            VqRubyText(
                text = titleText,
                fontSize = 13.sp,
                color = popTitle(),
                bold = true,
                fillMaxWidth = true,
                modifier = Modifier.fillMaxWidth().background(popBand()).padding(vertical = 9.dp),
            )
            // Padding sits on this inner column so the title band spans the full card width.
            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) { content() }
        }
    }
}
