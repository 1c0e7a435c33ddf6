package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the word row menu for one word: a header with the word, its reading and
 * translation, followed by the menu entries.
 */
@Composable
fun wordRowMenuContent(
    item: WordItem,
    favored: Boolean,
    pal: MockPal,
    strings: Strings,
    onDismiss: () -> Unit,
    onSuggest: () -> Unit,
    model: QuizViewModel,
    clipboardManager: ClipboardManager,
    typeColor: Color
) {
    Column(modifier = Modifier.width(250.dp)) {
        // ── Rich header ──────────────────────────────────────────────────
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            // The stripe can fill the header's height only because the Row above measures at
            // IntrinsicSize.Min. That gives the Row a bounded height equal to the text column's,
            // so the stripe always matches however many text lines are shown.
            Box(Modifier.width(4.dp).fillMaxHeight().background(typeColor))
            Column(
                Modifier.weight(1f).padding(start = 12.dp, end = 16.dp, top = 10.dp, bottom = 8.dp)
            ) {
                Text(
                    item.wordText, color = pal.tp,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold
                )
                // The reading is shown only when it is non-blank and differs from the word itself,
                // so words spelled the same as their reading are not repeated.
                if (item.favReading.isNotBlank() && item.favReading != item.wordText) {
                    Text(item.favReading, color = pal.ts, fontSize = 12.sp)
                }
                // Only RU selects the Russian gloss. Every other app language falls back to
                // English.
                val gloss = if (strings.lang == AppLanguage.RU) item.favRu else item.favEn
                if (gloss.isNotBlank()) {
                    Text(
                        gloss, color = pal.ts, fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
        }
        HorizontalDivider(color = pal.border, thickness = 1.dp)

        val favLabel = if (favored) strings.removeFromFavorites else strings.addToFavorites
        WordRowMenuItem(
            icon = { favoriteIcon(favored, pal) },
            text = favLabel, color = pal.tp,
            onClick = { onFavoriteClick(model, item, onDismiss) }
        )
        // The study-list entry appears only for verb, adjective and noun. Any other favType,
        // including "kanji", gets no entry.
        if (item.favType == "verb" || item.favType == "adjective" || item.favType == "noun") {
            // Read during composition, so the label and icon show the state as of when the menu
            // was built.
            val inStudy = model.isInStudyList(item.favType, item.favKey)
            WordRowMenuItem(
                icon = { studyIcon(inStudy, pal) },
                text = if (inStudy) tr("Remove from To study", "Убрать из «Для изучения»")
                       else tr("Add to To study (SRS)", "Учить в SRS («Для изучения»)"),
                color = pal.tp,
                onClick = { onStudyClick(model, item, onDismiss) }
            )
        }
        // The Speak entry is omitted entirely when TTS is unavailable rather than shown disabled.
        if (JapaneseTts.available) {
            WordRowMenuItem(
                icon = { speakIcon(pal) },
                text = strings.speak, color = pal.tp,
                onClick = { onSpeakClick(item, onDismiss) }
            )
        }
        WordRowMenuItem(
            icon = { copyIcon(pal) },
            text = strings.copyWord, color = pal.tp,
            onClick = { onCopyClick(clipboardManager, item, onDismiss) }
        )
        // onSuggest is passed through unchanged, so this menu never dismisses itself for this
        // entry. That is left to the caller's callback.
        WordRowMenuItem(
            icon = { suggestIcon(pal) },
            text = tr("Suggest a correction", "Предложить правку"), color = pal.tp,
            onClick = onSuggest
        )
        Spacer(Modifier.height(4.dp))
    }
}

private fun onFavoriteClick(
    model: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit
) {
    // Kanji favorites use their own toggle keyed by favKey alone. All other types go through
    // toggleFavorite keyed by type and key.
    if (item.favType == "kanji") model.toggleKanjiFavorite(item.favKey)
    else model.toggleFavorite(item.favType, item.favKey)
    // The action runs before the menu is dismissed.
    onDismiss()
}

@Composable
private fun favoriteIcon(favored: Boolean, pal: MockPal) {
    if (favored) Icon(Icons.Filled.Star, null, Modifier.size(18.dp), tint = Color(0xFFF59E0B))
    else Icon(Icons.Outlined.StarBorder, null, Modifier.size(18.dp), tint = pal.tp)
}

private fun onStudyClick(
    model: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit
) {
    // The word text is passed along with type and key.
    model.toggleStudyListForWord(item.favType, item.favKey, item.wordText)
    onDismiss()
}

@Composable
private fun studyIcon(inStudy: Boolean, pal: MockPal) {
    if (inStudy) {
        Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = Color(0xFF22C55E))
    } else {
        Icon(Icons.Default.BookmarkBorder, null, Modifier.size(18.dp), tint = pal.tp)
    }
}

private fun onSpeakClick(item: WordItem, onDismiss: () -> Unit) {
    JapaneseTts.speak(item.wordText)
    onDismiss()
}

@Composable
private fun speakIcon(pal: MockPal) =
    Icon(Icons.AutoMirrored.Filled.VolumeUp, null, Modifier.size(18.dp), tint = pal.tp)

private fun onCopyClick(
    manager: ClipboardManager,
    item: WordItem,
    onDismiss: () -> Unit
) {
    manager.setText(AnnotatedString(item.wordText))
    onDismiss()
}

@Composable
private fun copyIcon(pal: MockPal) =
    Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp), tint = pal.tp)

@Composable
private fun suggestIcon(pal: MockPal) =
    Icon(Icons.Default.Flag, null, Modifier.size(18.dp), tint = pal.tp)
