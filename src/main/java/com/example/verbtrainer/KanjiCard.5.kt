package com.example.verbtrainer

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws a circled "?"; with the default 18.dp the glyph is 18 × 0.62 ≈ 11.2 sp.
 */
@Composable
private fun HelpCircleIcon(modifier: Modifier = Modifier, size: Dp = 18.dp) {
    // The "?" glyph scales with the circle size.
    val fontSize = (size.value * 0.62f).sp
    Box(
        modifier = modifier
            .size(size)
            .border(0.8.dp, MaterialTheme.colorScheme.onSurfaceVariant, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // lineHeight matches fontSize so default line spacing cannot push the glyph off the
        // circle's centre.
        Text(
            text = "?",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = fontSize,
            fontWeight = FontWeight.Normal,
            lineHeight = fontSize
        )
    }
}
