package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// KanjiReadingRow lays out a label and a wrapping flow of readings.
// Members used here but declared elsewhere:
// fun kanjiReadingRowFlowItems(readings: String, otherCount: Int, onSelect: ((String) -> Unit)?, palette: DictPalette?, selected: String?, counts: Map<String, Int>, primaryColor: Color, copy: (String) -> Unit, scope: FlowRowScope)
@Composable
private fun KanjiReadingRow(
    label: String,
    readings: String,
    primary: Boolean,
    onRule: () -> Unit,
    counts: Map<String, Int> = emptyMap(),
    selected: String? = null,
    onSelect: ((String) -> Unit)? = null,
    otherCount: Int = 0
) {
    val copy = rememberCopy()
    val palette = dictPalette(LocalAppTheme.current)
    // Only primary rows take the theme's primary colour; otherwise readings use the palette's
    // cardText2, falling back to onSurfaceVariant when dictPalette returns null.
    val textColor = if (primary) MaterialTheme.colorScheme.primary else (palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
    val ruleColor = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.Top) {
        // The fixed 56dp label column keeps the readings of stacked rows starting at the same x
        // position, whatever the label length.
        Box(Modifier.width(56.dp).padding(top = 3.dp), contentAlignment = Alignment.TopStart) {
            Text(
                "$label:",
                color = ruleColor,
                fontSize = 13.sp,
                modifier = Modifier
                    .clickable(onClick = onRule)
                    .tapHintUnderline(ruleColor.copy(alpha = 0.5f)),
            )
        }
        Spacer(Modifier.width(2.dp))  // :の後に少し空白
        // weight(1f) limits the flow to the width left after the label, so long reading lists wrap
        // under themselves rather than under the label.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // The FlowRowScope receiver is passed on as this so the helper can emit its items into
            // this flow.
            kanjiReadingRowFlowItems(
                readings, otherCount, onSelect, palette,
                selected, counts, textColor, copy, this,
            )
        }
    }
}
