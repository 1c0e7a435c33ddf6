/*
 * Draws one row of a lazy list of words inside a card. It takes the row's note from shared state,
 * in Russian or English according to ru, and shapes the final row as the card's bottom edge.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

internal class LivePaneItemContent(
  private val items: List<LiveSpeech.Word>,
  private val words: List<LiveSpeech.Word>,
  private val card: Color,
  private val border: Color,
  private val vm: QuizViewModel,
  private val notes: State<Map<LiveSpeech.Word, WordNote>>,
  private val ru: Boolean,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val w = items[i]
    // end holds when i is the last index of words, not of items. With five words, i = 4 gets 8dp
    // rounded bottom corners, no divider and an 8dp spacer after it.
    val end = i == words.lastIndex
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .clip(if (end) RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp) else RoundedCornerShape(0.dp))
        .background(if (i % 2 != 0) lerp(card, border, 0.08f) else card)
        .drawBehind(remember(end, border) { yojiBorderDrawer(border, end) }),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Reading notes.value here recomposes the row when the map changes. A word with no note
      // passes null to LiveRow.
      notes.value[w]?.let { n -> if (ru) n.ru else n.en }.let { note ->
        LiveRow(vm, w, note)
      }
      if (!end) ReferenceArticleDivider()
    }
    if (end) Spacer(Modifier.height(8.dp))
  }
}
