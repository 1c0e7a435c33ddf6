package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the checked translations that [SignTable] finds for the given pieces.
 * Shows nothing if no phrase matches or the lookup fails.
 */
@Composable
fun SignMatchesBlock(pieces: List<String>, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val style = LocalMenuStyle.current
    // Keyed on pieces, so a new list restarts the lookup; the empty initial value keeps the block
    // hidden until it finishes.
    val phrases = produceState<List<Phrase>>(emptyList(), pieces) {
        // The lookup runs on the IO dispatcher, keeping it off the main thread.
        value = withContext(Dispatchers.IO) {
            // Any failure in the lookup becomes an empty list, which hides the block instead of
            // crashing composition.
            runCatching { SignTable.match(ctx, pieces) }.getOrElse { emptyList() }
        }
    }.value
    // Empty covers no match, a failed lookup and the time before the first result arrives.
    if (phrases.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, style.accent.copy(alpha = 0.45f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            tr("Sign \u2013 checked translation", "\u0422\u0430\u0431\u043b\u0438\u0447\u043a\u0430 \u2013 \u0432\u044b\u0432\u0435\u0440\u0435\u043d\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434"),
            color = style.accent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 14.sp,
        )
        for (p in phrases) {
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Medium)) { append(p.plain) }
                    append(" \u2013 ")
                    append(tr(p.en, p.ru))
                },
                modifier = Modifier.padding(top = 4.dp),
                color = style.textPrimary, fontSize = 13.sp, lineHeight = 18.sp,
            )
            // The note line is left out when tr returns an empty string.
            val note = tr(p.noteEn, p.noteRu)
            if (note.isNotEmpty()) Text(
                note, color = style.textSecondary, fontSize = 11.sp, lineHeight = 14.sp,
            )
        }
    }
}
