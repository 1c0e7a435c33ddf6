/*
 * Renders one lazy-list entry for an IjiMember as a rounded, bordered card: a top row with the
 * tappable word and its meaning, and an example below. The styling, the language flag and the tap
 * callback are fixed when the object is built, and the list then invokes it once for each index.
 * The ru flag picks Russian or English text for both the meaning and the example translation.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class IjiPaneItemContent(
    private val items: List<IjiMember>,
    private val shape: RoundedCornerShape,
    private val card: Color,
    private val border: Color,
    private val viewModel: QuizViewModel,
    private val ru: Boolean,
    private val onWordTap: (String, IjiMember, IjiGroup) -> Unit,
    private val open: IjiGroup,
    private val accent: Color,
    private val body: Color,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the list's item count must come from this same
        // items list.
        val member = items[index]
        // Clip comes before background so the fill is cut to the rounded shape, and the border
        // reuses that shape so its outline matches.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(card)
                .border(1.dp, border, shape),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keyed on the callback, member and open, so the lambda survives recomposition and
                // is rebuilt only when one of them changes.
                val onTap = remember(onWordTap, member, open) {
                    { onWordTap(member.word, member, open) }
                }
                Text(
                    text = member.word,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(onClick = onTap),
                    color = accent,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 27.sp,
                )
                // weight(1f) gives the meaning whatever width is left after the word and the 12dp
                // gap, so long meanings wrap rather than squeezing the word.
                Text(
                    text = if (ru) member.meaningRu else member.meaningEn,
                    modifier = Modifier.weight(1f),
                    color = body,
                    fontSize = 13.sp,
                    lineHeight = 17.sp,
                )
            }
            // The translation follows the same ru switch as the meaning, so both lines show one
            // language.
            OnoCExample(
                viewModel,
                member.exJp,
                if (ru) member.exRu else member.exEn,
                member.emphasize,
            )
        }
    }
}
