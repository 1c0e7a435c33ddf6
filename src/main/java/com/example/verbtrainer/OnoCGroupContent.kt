/*
 * Shows one sense of an entry in a padded column: its gloss in Russian or English according to ru,
 * then its patterns as wrapped chips, then an optional example.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class OnoCGroupContent(
  private val sense: OnoSense,
  private val vm: QuizViewModel,
  private val ru: Boolean,
  private val entry: OnoEntry,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    Column(
      Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      OnoCText(if (ru) sense.ru else sense.en)
      // With no patterns the FlowRow is skipped, so no 5dp top gap is left.
      if (sense.patterns.isNotEmpty()) {
        FlowRow(
          Modifier.padding(top = 5.dp),
          horizontalArrangement = Arrangement.spacedBy(4.dp),
          verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
          for (p in sense.patterns) OnoArticleChip(onoPatternLabel(p, ru), true)
        }
      }
    }
    // A blank or whitespace-only jp omits the example. Otherwise the example is drawn after the
    // padded column, outside its padding, with the entry's w passed along.
    if (sense.jp.isNotBlank()) {
      OnoCExample(vm, sense.jp, if (ru) sense.jpRu else sense.jpEn, entry.w)
    }
  }
}
