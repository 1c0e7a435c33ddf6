package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair

/**
 * Draws a header row from pair, then one row per list entry; an empty list shows only the header.
 */
@Composable
private fun StyledMini2(pair: Pair<String, String>, list: List<Pair<String, String>>) = Column(bleedHorizontal(Modifier, 10.dp).fillMaxWidth()) {
    Row(Modifier.fillMaxWidth().padding(horizontal=8.dp, vertical=2.dp)) {
        // These .45/.55 weights match the body rows so each header stays centred over its column.
        Text(pair.first,  Modifier.weight(.45f), color = popHdr(), fontSize = 10.sp, textAlign = TextAlign.Center)
        Text(pair.second, Modifier.weight(.55f), color = popHdr(), fontSize = 10.sp, textAlign = TextAlign.Center)
    }
    // Even indices are shaded, so rows 0, 2, 4 get popZebra and the first row under the header is
    // striped.
    list.forEachIndexed { idx, (l, r) ->
        Row(Modifier.fillMaxWidth()
            .background(if (idx % 2 == 0) popZebra() else Color.Transparent)
            .padding(horizontal=8.dp, vertical=6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(.45f)) { VqRubyText(l, 14.sp, popVal(), true, modifier = Modifier.fillMaxWidth()) }
            Box(Modifier.weight(.55f)) {
                Text(r, Modifier.fillMaxWidth(), color = popSec(),
                    fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}
