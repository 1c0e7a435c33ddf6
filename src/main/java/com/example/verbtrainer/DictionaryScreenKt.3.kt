package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Legend row for the level filter: one chip per level plus an optional clear-filter control.
@Composable
private fun LevelLegend(
    levels: List<String>,
    onClearFilter: (() -> Unit)? = null,
    selectedLevels: Set<String> = emptySet(),
    onLevelToggle: (String) -> Unit,
    strings: Strings,
    flashProgress: () -> Float,
    onLevelClick: ((String) -> Unit)? = null,
    theme: AppTheme = AppTheme.TOKYO_NIGHT,
    palette: DictPalette? = null,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // lineHeight equals fontSize, with font padding off and both trims, so the glyphs centre
        // vertically against the 14.dp swatch.
        val style = TextStyle(
            fontSize = 12.sp,
            lineHeight = 12.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
            lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
        )
        Text("JLPT", style = style, fontWeight = FontWeight.Bold, color = palette?.legendLabel ?: MaterialTheme.colorScheme.onSurfaceVariant)
        // The empty entry is the "other" chip, shown only when levels are clickable.
        val legendLevels = if (onLevelClick != null) levels + "" else levels
        for (level in legendLevels) {
            val isOther = level.isEmpty()
            // The "other" chip uses the palette hint or a fixed grey. Without a palette,
            // levelColor is used instead of the themed levelColorFor.
            val color = if (isOther) (palette?.hint ?: Color(0xFF9E9E9E)) else if (palette != null) levelColorFor(theme, level) else levelColor(level)
            val isSel = level in selectedLevels
            val blink = blinkProgress()
            // A selected chip's fill alpha is blink * 0.4 + 0.25, so it pulses with blinkProgress.
            // For example, blink 0.5 gives alpha 0.45.
            val bgColor = if (isSel) color.copy(alpha = blink * 0.4f + 0.25f) else if (palette == null && !isOther) levelColorPastel(level).copy(alpha = 0.25f) else color.copy(alpha = if (palette != null) 0.22f else 0.25f)
            // While any level is selected, the labels of unselected chips are dimmed to 55% alpha.
            val hasFilter = selectedLevels.isNotEmpty() && !isSel
            val chipClickMod = if (onLevelClick != null) {
                // The "other" chip calls onLevelClick("") only while it is already selected. Every
                // other click, including the first click on "other", goes to onLevelToggle.
                Modifier.clip(RoundedCornerShape(4.dp)).clickable { if (isOther && isSel) onLevelClick("") else onLevelToggle(level) }.padding(horizontal = 3.dp, vertical = 2.dp)
            } else Modifier
            Row(chipClickMod, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(Modifier.size(14.dp).clip(RoundedCornerShape(4.dp)).background(bgColor).border(if (isSel) 1.dp else Dp.Hairline, color, RoundedCornerShape(4.dp)))
                Text(
                    if (isOther) "–" else level,
                    style = style,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
                    color = if (hasFilter) color.copy(alpha = 0.55f) else color,
                    modifier = Modifier.flashText(isSel, flashProgress)
                )
            }
        }
        if (onClearFilter != null) {
            val hasAny = selectedLevels.isNotEmpty()
            val tint = palette?.legendLabel ?: MaterialTheme.colorScheme.onSurfaceVariant
            val clearClickMod = if (hasAny) Modifier.clickable { onClearFilter() } else Modifier
            // The box keeps its 20.dp size even with nothing selected. The clear control then
            // shows no icon and takes no clicks, but still holds its place in the row.
            Box(Modifier.size(20.dp).clip(RoundedCornerShape(4.dp)).then(clearClickMod), contentAlignment = Alignment.Center) {
                if (hasAny) Icon(Icons.Filled.Clear, tr("Clear filter", "Сбросить фильтр"), Modifier.size(16.dp), tint = tint)
            }
        }
    }
}
