package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Intro card explaining how large numbers are grouped by four digits.
@Composable
fun LazyItemScope.NumbersIntroCard(
    backgroundColor: Color,
    borderColor: Color,
    textColor: Color
) {
    // Modifier order matters here. The bottom padding comes first so the gap sits outside the
    // card. Clipping before the background rounds its corners. The border reuses the same 8dp
    // shape so it follows the clip. The last padding insets the text inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The example holds because 1234 × 10,000 + 5678 = 12,345,678. Both strings must keep the
        // same figures.
        JustifiedText(
            tr(
                "Japanese large numbers are grouped by FOUR digits: 万 is 10,000, 億 is 100 million, and 兆 is a trillion. A million is 百万; 12,345,678 is written 1234万5678.",
                "В японском большие числа делятся по ЧЕТЫРЕ разряда: 万 – 10 000, 億 – 100 миллионов, 兆 – триллион. Поэтому миллион – 百万, а 12 345 678 записывают как 1234万5678."
            ),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            color = textColor
        )
    }
}

// "Number" group: how numbers are written and spoken.
@Composable
fun LazyItemScope.NumbersGroupItem(
    state: RefNavState,
    palette: DictPalette,
    backgroundColor: Color,
    borderColor: Color,
    hlInString: @Composable (String) -> Unit,
    textColor: Color,
    secondaryColor: Color
) {
    NumCGroup(tr("Number", "Число"), tr("written and spoken", "запись и чтение")) {
        NumbersInlineContent(state, palette, backgroundColor, borderColor, hlInString, textColor, secondaryColor)
    }
}
