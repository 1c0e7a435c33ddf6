package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ChatBubble(msg: ChatMsg, tag: String, palette: DictPalette?, accent: Color, textColor: Color, text2: Color, showFurigana: Boolean, onWordTap: (word: String, sentenceIdx: Int, surface: String) -> Unit, canTranslate: Boolean, translating: Boolean, onTranslate: () -> Unit) {
    // Only the bubble whose tag matches the active speech shows the stop icon; other bubbles keep
    // play.
    val speaking = JapaneseTts.speaking && JapaneseTts.speakingTag == tag
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (msg.user) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Пузырь — плоский прямоугольник с мягкими углами, без тени, без пики:
        // пользователь чуть «подсвечен» акцентом, ассистент — поверхность палитры.
        Column(modifier = Modifier.widthIn(max = 300.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (msg.user) accent.copy(alpha = 0.14f) else (palette?.raisedSurface ?: MaterialTheme.colorScheme.surfaceVariant))
            .padding(horizontal = 10.dp, vertical = 7.dp)) {
            // User messages are always plain text, whatever their lang, with no furigana or word
            // taps.
            if (msg.user) {
                Text(text = msg.text, color = textColor, fontSize = 15.sp, lineHeight = 21.sp)
            } else if (msg.text.isEmpty()) {
                // An assistant message with empty text has no reply content yet, so a small
                // spinner stands in for it.
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = accent)
            } else if (msg.lang == "ja") {
                // Prefers the furigana form when present. Word taps stay off (null) until
                // msg.done, so they act only on the finished reply.
                TappableJapaneseText(text = msg.furi ?: msg.text, fontSize = 15.sp, color = textColor, onWordTap = if (msg.done) onWordTap else null, showFurigana = showFurigana, inChat = true)
            } else {
                Text(text = msg.text, color = textColor, fontSize = 15.sp, lineHeight = 21.sp)
            }
            // Слушать + перевод — только когда ответ доделан.
            if (!msg.user && msg.done && msg.text.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (msg.lang == "ja") {
                        // The click lambda is remembered per speaking, msg and tag, so it is
                        // rebuilt whenever any of them changes and receives the current speaking
                        // state.
                        Icon(imageVector = if (speaking) AppIcons.stop else AppIcons.play, contentDescription = tr("Play", "Воспроизвести"),
                            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(speaking, msg, tag) { { playBubbleSpeech(speaking, msg, tag) } }).padding(6.dp),
                            tint = accent)
                    }
                    if (canTranslate) {
                        if (translating) {
                            // While translating, the spinner replaces the toggle, so it cannot be
                            // tapped again until the call ends.
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = accent)
                        } else {
                            Text(text = tr(if (msg.trShown) "Hide translation" else "Translation", if (msg.trShown) "Скрыть перевод" else "Перевод"),
                                color = accent, fontSize = 12.sp,
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onTranslate).padding(horizontal = 6.dp, vertical = 4.dp))
                        }
                    }
                }
                if (msg.trShown) {
                    // With trShown set but no translation, nothing appears below the row.
                    msg.translation?.let {
                        Text(text = it, color = text2, fontSize = 13.sp, lineHeight = 18.sp)
                    }
                }
            }
        }
    }
}
