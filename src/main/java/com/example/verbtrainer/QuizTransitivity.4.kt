package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both side slots keep this fixed width even when empty, so the word stays centred whether or not
 * a badge or speaker shows.
 */
private val TRQ_SIDE_SLOT = 30.dp

// Small downward nudge so the side slots line up with the centred word.
private val TRQ_SIDE_DROP = 1.dp

/** Quiz-screen word row: a role badge on the left and a speaker button on the
 *  right of a centred word (the word can span / wrap across several lines). */
@Composable
private fun TrWordRow(
        role: String,
        speech: String,
        tint: Color,
        modifier: Modifier = Modifier,
        content: @Composable RowScope.() -> Unit
) {
    Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
    ) {
        // CenterEnd pushes the badge against the word rather than the row edge.
        Box(
                modifier =
                        Modifier.width(TRQ_SIDE_SLOT)
                                .offset(y = TRQ_SIDE_DROP),
                contentAlignment = Alignment.CenterEnd
        ) {
            if (role.isNotEmpty())
                    Text(
                            role,
                            color = trRoleColor(role).copy(alpha = 0.5f),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
                    )
        }
        Spacer(Modifier.width(6.dp))
        // fill = false lets a long word take the width left after both slots and wrap there, while
        // a short word keeps its own width so the centred arrangement still centres it.
        Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
        ) { content() }
        Spacer(Modifier.width(6.dp))
        // The slot stays reserved when TTS is unavailable or speech is blank, keeping the word
        // centred.
        Box(
                modifier =
                        Modifier.width(TRQ_SIDE_SLOT)
                                .offset(y = TRQ_SIDE_DROP),
                contentAlignment = Alignment.CenterStart
        ) { if (JapaneseTts.available && speech.isNotBlank()) SpeakButton(speech, tint, 22.dp) }
    }
}
