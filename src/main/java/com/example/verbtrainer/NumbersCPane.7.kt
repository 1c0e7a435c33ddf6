package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── クラシックの数表セル（1セル：漢字は上、仮名は下の段） ──────────────────
// 不規則な読みのセルはアクセント色で表示する。
@Composable
private fun NumCCell(
    kanji: String,
    kana: String,
    irregular: Boolean,
    modifier: Modifier,
    onTap: () -> Unit
) {
    val palette = dictPalette(LocalAppTheme.current)
    // With no dictionary palette, the Material theme colours are used instead.
    val ink = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val ink2 = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val line = palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val style = LocalMenuStyle.current
    // 格子線はセルの下端にだけ引く。
    val bottom: DrawScope.() -> Unit = remember(line) {
        {
            val sw = 1.dp.toPx()
            // Centre the stroke half its width above the bottom edge so it stays inside the cell;
            // at 2x density the 2px line sits at height − 1.
            val y = size.height - sw / 2f
            drawLine(line, Offset(0f, y), Offset(size.width, y), sw)
        }
    }
    // Drawing and click come before padding, so the line and tap area span the whole cell, at
    // least 48dp tall.
    Column(
        modifier.drawBehind(bottom).clickable(onClick = onTap).heightIn(min = 48.dp)
            .padding(horizontal = 2.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 仮名が7字を超えるときは10sp、それ以外は11sp。
        Text(kanji, color = if (irregular) style.accent else ink, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
        // One line only, so long kana cannot make this cell taller than its neighbours.
        Text(kana, color = if (irregular) style.accent else ink2,
            fontSize = if (kana.length > 7) 10.sp else 11.sp, lineHeight = 14.sp, maxLines = 1)
    }
}
