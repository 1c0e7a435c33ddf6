package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Level selector row: a surface with one toggle cell per level, each
// cell tinted when its level is selected.
@Composable
fun StyleELevelGroup(
    levels: List<String>,
    selected: Collection<String>,
    modifier: Modifier = Modifier,
    singleSelection: Boolean = false,
    onToggle: (String) -> Unit
) {
    val theme = LocalAppTheme.current
    val border = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.16f)
    val textColor = dictPalette(theme)?.cardText ?: MaterialTheme.colorScheme.onSurface
    val selectedFill = Color.Transparent
    // The background's alpha is forced to 1 before darkening it 4.5% toward black, so the fill is
    // opaque and the cell tints composited over it are opaque too.
    val groupFill = lerp(
        (dictPalette(theme)?.screenBg ?: MaterialTheme.colorScheme.background).copy(alpha = 1f),
        Color.Black,
        0.045f
    )
    val groupBorder = border
    Surface(
        modifier = modifier.height(30.dp),
        shape = RoundedCornerShape(8.dp),
        color = groupFill,
        border = BorderStroke(1.dp, groupBorder)
    ) {
        // Radio group semantics apply only in single selection, where each cell reports itself as
        // a radio button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (singleSelection) Modifier.selectableGroup() else Modifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Cells match selection by string equality, so duplicate level names light up
            // together.
            levels.forEachIndexed { index, level ->
                val checked = level in selected
                val levelColor = levelColorFor(theme, level)
                // A 22% level tint flattened onto the group fill gives a solid colour, so the
                // rounded surface shows no see-through cells.
                val selectedColor = levelColor.copy(alpha = 0.22f).compositeOver(groupFill)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(30.dp)
                        .background(if (checked) selectedColor else selectedFill)
                        .drawBehind {
                            // Divider between cells and an underline in the level colour when selected
                            val strokeWidth = 1.dp.toPx()
                            // The last cell gets no divider because the surface border already
                            // closes the row.
                            if (index < levels.lastIndex) {
                                // Centring the 1dp line half a stroke in from the right edge keeps
                                // it inside this cell's bounds.
                                drawLine(
                                    color = border,
                                    start = Offset(size.width - strokeWidth / 2f, 0f),
                                    end = Offset(size.width - strokeWidth / 2f, size.height),
                                    strokeWidth = strokeWidth
                                )
                            }
                            if (checked) {
                                // Centred at height minus one stroke and two strokes wide, the
                                // underline runs from height minus 2 strokes to the bottom edge.
                                drawLine(
                                    color = levelColor,
                                    start = Offset(0f, size.height - strokeWidth),
                                    end = Offset(size.width, size.height - strokeWidth),
                                    strokeWidth = 2f * strokeWidth
                                )
                            }
                        }
                        .then(
                            if (singleSelection) {
                                // A click on an already selected cell still calls onToggle, so
                                // whether it deselects is up to the caller.
                                Modifier.selectable(
                                    selected = checked,
                                    onClick = { onToggle(level) },
                                    role = Role.RadioButton
                                )
                            } else {
                                // The new value is ignored and only the level is passed, so the
                                // caller flips membership in selected.
                                Modifier.toggleable(
                                    value = checked,
                                    onValueChange = { onToggle(level) },
                                    role = Role.Checkbox
                                )
                            }
                        )
                        .padding(horizontal = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    StyleEInkText(
                        text = level,
                        color = textColor,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(30.dp),
                        fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
