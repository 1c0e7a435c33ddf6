package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Feedback "about" block: a write button, a status line for the latest message, and a link to
// the history.
@Composable
fun FeedbackAboutBlock(onWrite: () -> Unit, onHistory: () -> Unit, enabled: Boolean = true) {
    val ctx: Context = LocalContext.current
    // Send queued messages
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { Feedback.flush(ctx) } }
    val s = LocalMenuStyle.current
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Button(onClick = onWrite,
            modifier = Modifier.fillMaxWidth().height(40.dp), enabled = enabled,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = s.accent, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 12.dp)) {
            // One line keeps the label inside the fixed 40dp height.
            Text(tr("Write to the developer", "Написать разработчику"),
                fontSize = 13.sp, maxLines = 1)
        }
        // Status of the latest message, shown when there is history: "sent", "waiting for connection" or "not accepted"
        val hist = Feedback.history
        // The empty check also guards first() below, which would throw on an empty list.
        if (hist.isNotEmpty()) {
            val queued = hist.count { it.state == Feedback.State.QUEUED }
            // A queued message outranks the latest one's state, so a rejected message is reported
            // as waiting while anything is still queued. first() is taken as the latest message.
            val (col, text) = when {
                queued > 0 -> fbWaitColor() to tr("Waiting for connection: $queued",
                    "Ждёт связи: $queued")
                hist.first().state == Feedback.State.REJECTED ->
                    errorTextColor() to tr("Last one was not accepted", "Последнее не принято")
                else -> fbOkColor() to tr("Sent ${fbTime(hist.first().created)}",
                    "Отправлено ${fbTime(hist.first().created)}")
            }
            // The whole row, not just the underlined text, opens the history.
            Row(verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable { onHistory() }) {
                Icon(if (queued > 0) AppIcons.schedule else AppIcons.check,
                    contentDescription = null, modifier = Modifier.size(14.dp), tint = col)
                Spacer(Modifier.width(5.dp))
                Text(text, color = col, fontSize = 11.sp)
                Text(" · ", color = s.textSecondary, fontSize = 11.sp)
                Text(tr("My messages", "Мои обращения"), color = s.textSecondary,
                    fontSize = 11.sp, textDecoration = TextDecoration.Underline)
            }
        }
    }
}

/**
 * Compares yyyyMMdd strings in the default time zone to test for the same calendar day. Today's
 * 09:05 message shows "09:05"; one from 3 March shows "03.03". Locale.US keeps the digits ASCII.
 */
private fun fbTime(ms: Long): String {
    val now = System.currentTimeMillis()
    val sameDay = SimpleDateFormat("yyyyMMdd", Locale.US)
        .format(Date(ms)) ==
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(now))
    val pat = if (sameDay) "HH:mm" else "dd.MM"
    return SimpleDateFormat(pat, Locale.US).format(Date(ms))
}
