/*
 * Renders one row of an abbreviation list inside a lazy list so that consecutive rows look like
 * one bordered card. The invoke operator looks up the item by index, gives odd rows a tinted
 * background, and draws 1dp left and right stripes behind every row. On the last row it also adds
 * rounded bottom corners, a bottom stripe and 8dp of space below. Every other row ends with a
 * divider, so the stripes and dividers join into one outline.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

internal class AbbrItemContent(
  private val items: List<Abbreviations.Item>,
  private val itemsInlined: List<Abbreviations.Item>,
  private val card: Color,
  private val border: Color,
  private val vm: QuizViewModel,
) {
  /**
   * i must be a valid index of items, or items[i] throws.
   */
  @Composable
  operator fun invoke(
    scope: LazyItemScope, i: Int,
  ) {
    val item = items[i]
    // The last row is judged against items, so the rounded corners and closing stripe
    // follow that list's size.
    val isLast = i == items.lastIndex
    // Clip comes before background, so on the last row the fill follows the rounded bottom corners
    // too.
    val bottomShape = if (isLast) 
        RoundedCornerShape(0.dp, 0.dp, 8.dp, 8.dp) else RoundedCornerShape(0.dp)
    // Background alternates by index: for example, i = 1 or 3 gets card mixed 8% toward border,
    // and i = 0 or 2 gets plain card.
    Column(
      modifier = Modifier.fillMaxWidth().clip(bottomShape)
          .background(if (i % 2 != 0) lerp(card, border, 0.08f) else card)
          .drawBehind {
            // border width
            val width = 1.dp.toPx()
            // left stripe
            drawRect(color = border, topLeft = Offset.Zero, size = Size(width, size.height))
            // right stripe
            drawRect(color = border, topLeft = Offset(size.width - width, 0f), 
                size = Size(width, size.height))
            // bottom stripe (close the “card”)
            if (isLast) {
              // The stripe starts at size.height - width, so it lies inside the row's bounds and
              // is not clipped away.
              drawRect(color = border, topLeft = Offset(0f, size.height - width),
                  size = Size(size.width, width))
            }
          },
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      AbbrRow(vm, item)
      if (!isLast) ReferenceArticleDivider()
    }
    // The spacer sits after the Column, outside the clip and stripes, so it stays blank.
    if (isLast) Spacer(Modifier.height(8.dp))
  }
}
