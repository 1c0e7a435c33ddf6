package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Square clickable tile showing a noun's kanji, tinted and bordered
 * with the colour of its JLPT level.
 */
@Composable
fun NounSquare(
    noun: NounEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // One level colour at two alphas: a faint fill, a stronger border.
    val levelColor = levelColor(noun.jlptLevel)

    // Clip comes before clickable so the press ripple stays inside the rounded corners;
    // aspectRatio(1f) makes the height follow the width given by the caller.
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() },
        color = levelColor.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, levelColor.copy(alpha = 0.3f))
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Capping at two lines keeps long kanji strings from stretching the square tile.
            Text(
                text = noun.kanji,
                modifier = Modifier.padding(horizontal = 2.dp),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
