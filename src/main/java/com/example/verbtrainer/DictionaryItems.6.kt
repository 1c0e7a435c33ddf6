package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal val FREQ_DOT_SIZE = 5.dp
internal val FREQ_DOT_GAP  = 3.dp
internal val FREQ_CORNER_PAD_H = 3.dp
internal val FREQ_CORNER_PAD_V = 5.dp

@Composable
fun FreqDots(
    rank: Int,
    modifier: Modifier = Modifier,
    dot: Dp = FREQ_DOT_SIZE,
    gap: Dp = FREQ_DOT_GAP
) {
    // A zero or negative rank draws nothing and takes no space.
    if (rank <= 0) return
    val accent = LocalMenuStyle.current.accent
    // Filled dots take full accent; empty ones are the same hue, faint.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Always five dots. A rank above 5 fills all five.
        repeat(5) { k ->
            Box(
                Modifier
                    .size(dot)
                    .background(
                        accent.copy(alpha = if (k < rank) 1f else 0.22f),
                        CircleShape
                    )
            )
        }
    }
}

/** The frequency dots in a small tappable box; a tap hands the rank tip to the toaster. */
@Composable
fun FreqDotsCorner(rank: Int, modifier: Modifier = Modifier) {
    if (rank <= 0) return
    val toaster = LocalToaster.current
    // Resolved here rather than inside the click lambda, because freqRankTip is composable and
    // cannot be called from onClick.
    val tip = freqRankTip(rank)
    // Clip comes before clickable so the press ripple stays inside the rounded corners. Padding
    // comes after it, so the padded margin also takes taps.
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { toaster(tip) }
            .padding(horizontal = FREQ_CORNER_PAD_H, vertical = FREQ_CORNER_PAD_V),
        contentAlignment = Alignment.TopStart
    ) { FreqDots(rank) }
}

/** Explains a frequency rank of 1..5 in the current app language. */
@Composable
private fun freqRankTip(rank: Int): String {
    // The else branch catches 1 and any rank outside 2..5.
    val level = when (rank) {
        5 -> tr("a word you meet constantly", "ходовое слово, встречается постоянно")
        4 -> tr("a common word",              "частое слово")
        3 -> tr("an ordinary word",           "обычное слово")
        2 -> tr("an uncommon word",           "нечастое слово")
        else -> tr("a rare word",             "редкое слово")
    }
    return if (LocalStrings.current.lang == AppLanguage.RU)
        "Частотность $rank из 5 – $level. Считана по текстам, а не по учебнику."
    else
        "Frequency $rank of 5 – $level. Measured on texts, not on textbooks."
}
