package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One row of the history: kind chip, date, delivery state and the text. */
@Composable
private fun HistoryItemRow(
    item: Feedback.Item,
    style: MenuStyle,
    colors: FbColors,
    kind: Feedback.Kind
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The Surface gives the chip its background; the chip text only sets the foreground.
            Surface(shape = RoundedCornerShape(8.dp), color = colors.bg) {
                HistoryKindChip(kind, colors)
            }
            Spacer(Modifier.width(6.dp))
            // The pattern omits the year and uses the device time zone; Locale.US keeps the digits
            // ASCII whatever the user's language. The formatter is rebuilt on every recomposition.
            val stamp = SimpleDateFormat("dd.MM HH:mm", Locale.US)
                .format(Date(item.created))
            // The weight takes all the spare width, pushing the state word to the right edge.
            Text(
                stamp,
                color = style.textSecondary,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f)
            )
            val (chipColor, chipText) = when (item.state) {
                Feedback.State.QUEUED ->
                    fbWaitColor() to tr("waiting for connection", "ждёт связи")
                // The server word is read only once an item is sent; any other value, including
                // none, shows as plain "delivered".
                Feedback.State.SENT -> when (item.server) {
                    "done" -> fbOkColor() to tr("done ✓", "сделано ✓")
                    "work" -> fbWaitColor() to tr("in progress", "в работе")
                    else -> fbOkColor() to tr("delivered", "доставлено")
                }
                Feedback.State.REJECTED ->
                    errorTextColor() to tr("not accepted", "не принято")
            }
            // Each state is shown with its own colour and a word.
            Text(chipText, color = chipColor, fontSize = 11.sp)
        }
        // Long texts are cut to two lines with an ellipsis, so rows keep a bounded height.
        Text(
            item.text,
            color = style.textPrimary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** The kind of an entry in the history is shown by a glyph and a word. */
@Composable
private fun HistoryKindChip(kind: Feedback.Kind, colors: FbColors) {
    Text(
        "${fbKindGlyph(kind)} ${fbKindName(kind)}",
        color = colors.fg,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 1.dp)
    )
}
