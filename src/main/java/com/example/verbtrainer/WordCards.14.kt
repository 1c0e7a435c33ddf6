package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun verbGroupTheoryCard(
    onDismiss: () -> Unit,
    selectedIndex: MutableState<Int>,
    expanded: MutableState<Boolean>,
    strings: Strings,
    selectedGroup: Int?) {
    Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            // The 36 dp end padding keeps the title clear of the close icon, which sits 10 dp in
            // from the top-end corner and is 22 dp wide.
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(tr("Verb conjugation", "Спряжения глаголов"),
                    color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(6.dp))
            // Weight without fill caps the content at the height left under the title, so long
            // theory stays inside the card instead of pushing the title out, yet short content is
            // not stretched.
            ZoomablePopupContent(
                selectedIndex = selectedIndex.value,
                onExpandedChange = { expanded.value = it },
                modifier = Modifier.weight(1f, fill = false)
            ) {
                val tg = splitGroupTheory(strings.verbGroupTheory)
                tg.intro?.let {
                    VqRubyText(it, fontSize = 13.sp, color = popBody(), false, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(6.dp))
                }
                // Group numbers shown to the user start at 1.
                tg.groups.forEachIndexed { gi, g ->
                    VerbGroupCard(g.title, g.body,
                        selectedGroup != null && gi + 1 == selectedGroup)
                    // Spacers go only between cards, never after the last one.
                    if (gi < tg.groups.size - 1) Spacer(Modifier.height(6.dp))
                }
            }
        }
        // Remembered per onDismiss, so recompositions reuse one click lambda until the callback
        // changes.
        val handleOnClose = remember(onDismiss) { { onDismiss() } }
        Icon(Icons.Filled.Clear, contentDescription = tr("Close", "Закрыть"),
            modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp)
                .clickable(onClick = handleOnClose),
            tint = popIntro())
    }
}

@Composable
fun AdjConjTheoryDialog(highlightType: String? = null, onDismiss: () -> Unit) {
    AnimatedCardDialog(onDismiss) { dismiss ->
        adjConjTheoryBody(highlightType, dismiss)
    }
}
