package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

// Lays out the tabs of the style E menu bar inside a BoxWithConstraints: it spaces the
// word images evenly across the bar, tints the tabs by how close they are to the
// selection and draws each tab's word image and caption.
@Composable
private fun BoxWithConstraintsScope.StyleEMenuBarBoxContent(
    tabs: List<String>,
    navigationWord: Int,
    selectedIndex: Int,
    selectedFraction: Float,
    leftIconColor: Color,
    rightIconColor: Color,
    onSelect: (Int) -> Unit,
    stamp: ImageBitmap,
    mask: ImageBitmap,
    leftIconIndex: Int,
    leftPaintColor: Color
) {
    val density = LocalDensity.current
    val navigationWords = tabs.indices.map { index ->
        when (index) {
            1 -> navigationWord
            2 -> 1
            else -> index.coerceIn(0, 4)
        }
    }
    val barWidth = with(density) { maxWidth.toPx() }
    // The floor avoids dividing by zero when there are no tabs.
    val widthPerTab = barWidth / tabs.size.coerceAtLeast(1)
    val imageWidths = navigationWords.map { word ->
        val metal = metalWords[word].silver
        // The image is fit to the tab width less 8dp and to 22dp of height. The width floor of 1
        // keeps the scale positive on very narrow tabs.
        val scale = min(
            (widthPerTab - with(density) { 8.dp.toPx() }).coerceAtLeast(1f) / metal.width,
            with(density) { 22.dp.toPx() } / metal.height
        )
        val fitToPixels = (metal.width * scale).roundToInt().coerceAtLeast(1).toFloat()
        // The spacing uses the rounded drawn width less four source pixels' share of it.
        fitToPixels * (metal.width - 4f) / metal.width
    }
    var fitToStart = (widthPerTab - (imageWidths.firstOrNull() ?: 0f)) / 2f
    val fitToEnd = (widthPerTab - (imageWidths.lastOrNull() ?: 0f)) / 2f
    val justifyGap = if (imageWidths.size > 1)
        (barWidth - fitToStart - fitToEnd - imageWidths.sum()) / (imageWidths.size - 1)
    else 0f
    // Each image starts where the previous one ended plus justifyGap, and its shift is that center
    // minus the tab's own center. For a 400 px bar, four tabs and image widths 60, 40, 50, 70, the
    // gaps are 48.3 px and tab 0's shift is 20 + 30 - 50 = 0.
    val fitToShifts = imageWidths.mapIndexed { index, width ->
        val shift = fitToStart + width / 2f - (index + 0.5f) * widthPerTab
        // This relies on map running in index order, because it advances the running start
        // position.
        fitToStart += width + justifyGap
        with(density) { shift.toDp() }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .height(49.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        tabs.forEachIndexed { index, label ->
            var stackedLabel = label
            val metal = metalWords[navigationWords[index]]
            // A tab is 1 under selectedFraction and falls to 0 one tab away. A fraction of 1.3
            // gives tab 1 0.7 and tab 2 0.3.
            val smoothedSelectedFraction = (1f - abs(
                selectedFraction.coerceIn(0f, tabs.lastIndex.coerceAtLeast(0).toFloat()) - index
            )).coerceIn(0f, 1f)
            val color = lerp(leftIconColor, rightIconColor, smoothedSelectedFraction)
            Column(
                Modifier
                .weight(1f)
                .fillMaxHeight()
                .selectable(
                    selected = index == selectedIndex,
                    role = Role.Tab,
                    onClick = { onSelect(index) }
                )
                .padding(top = 2.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MetalMenuWord(
                    stamp,
                    mask,
                    metal,
                    { smoothedSelectedFraction },
                    if (index == leftIconIndex) leftPaintColor else null,
                    Modifier.offset(x = fitToShifts[index])
                )
                if (index == 1) stackedLabel = tr("Qwiz", "Тест")
                else if (index == 2) stackedLabel = tr("Grammar", "Грамматика")
                Box(
                    Modifier
                        .fillMaxWidth()
                        .offset(x = fitToShifts[index])
                ) {
                    StyleEMenuCaption(stackedLabel, color)
                }
            }
        }
    }

}
