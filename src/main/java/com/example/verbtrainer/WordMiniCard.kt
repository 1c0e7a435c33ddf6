package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the mini card of a word tapped in Japanese text. [content] gets the tap callback to hand
 * to its TappableJapaneseText (plain line, char offset, ruby reading); the word at the offset is
 * resolved through [QuizViewModel.resolveJpWord] (MorphAnalyzer splits the line), highlighted in
 * the text and shown in a [WordMiniCard]. While no word is picked the text shows [karaoke].
 */
@Composable
fun WordMiniCardHost(
    model: QuizViewModel,
    pal: DictPalette?,
    kanaByWordOnly: Boolean = false,
    karaoke: JpSelection? = null,
    content: @Composable (onWordTap: (String, Int, String?) -> Unit) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var picked by remember { mutableStateOf<JpSelection?>(null) }
    var shown by remember { mutableStateOf<ResolvedWord?>(null) }
    var job by remember { mutableStateOf<Job?>(null) }
    val onWordTap: (String, Int, String?) -> Unit = { plain, index, reading ->
        // A new tap replaces the pending one.
        job?.cancel()
        job = scope.launch {
            val started = System.currentTimeMillis()
            val r = model.resolveJpWord(plain, index, kanaByWordOnly, reading)
            if (r == null) {
                picked = null
                return@launch
            }
            // The word lights up at once; the card follows after MINI_CARD_DELAY_MS.
            picked = JpSelection(plain, if (r.range.isEmpty()) index..index else r.range)
            val left = MINI_CARD_DELAY_MS - (System.currentTimeMillis() - started)
            if (left > 0) delay(left)
            shown = r
        }
    }
    CompositionLocalProvider(LocalJpSelection provides (picked ?: karaoke)) {
        content(onWordTap)
    }
    shown?.let { r ->
        val close = {
            shown = null
            picked = null
        }
        WordMiniCard(r, pal, model.showPitchAccent, r.surface,
            onPick = { e ->
                model.openWordEntry(e?.word ?: r.word, e?.reading ?: r.reading, e?.type ?: r.type)
                close()
            },
            onDismiss = close,
        )
    }
}

/**
 * The mini card of a resolved word: [surface] as it stands in the text, the dictionary form with
 * its reading (pitch accent when [showPitch]), the detected form and the meaning; below, the
 * other entries of the word. Tapping the head calls [onPick] with null (the word itself), tapping
 * an entry calls it with that entry.
 */
@Composable
fun WordMiniCard(
    word: ResolvedWord,
    pal: DictPalette?,
    showPitch: Boolean,
    surface: String,
    onPick: (ResolvedEntry?) -> Unit,
    onDismiss: () -> Unit,
) {
    val lang = LocalStrings.current.lang
    val ru = lang == AppLanguage.RU
    // With no palette, the same fixed light colours as the kanji part mini card.
    val raised = pal?.raisedSurface ?: Color(0xFFFFFFFF)
    val brd = pal?.cardBorder ?: Color(0xFFD9C9DE)
    val txt = pal?.cardText ?: Color(0xFF1E1E22)
    val sub = pal?.cardText2 ?: Color(0xFF6E6E76)
    val accent = LocalMenuStyle.current.accent
    fun meaning(ruText: String, enText: String) = if (ru) ruText.ifBlank { enText } else enText.ifBlank { ruText }
    Dialog(onDismissRequest = onDismiss) {
        Card(colors = CardDefaults.cardColors(containerColor = raised), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, brd),
            modifier = Modifier.fillMaxWidth().keepAwakeOnTouch()) {
            Column(Modifier.padding(14.dp)) {
                Column(Modifier.fillMaxWidth().clickable { onPick(null) }) {
                    if (surface.isNotBlank() && surface != word.word) {
                        Text(surface, color = sub, fontSize = 14.sp)
                        Spacer(Modifier.height(2.dp))
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(word.word, color = txt, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        if (word.reading.isNotBlank() && word.reading != word.word) {
                            Spacer(Modifier.width(8.dp))
                            if (showPitch && word.pitchAccent.isNotBlank()) {
                                PitchAccentLine(word.reading, word.pitchAccent, sub)
                            } else {
                                Text(word.reading, color = sub, fontSize = 16.sp)
                            }
                        }
                    }
                    // The detected form ("polite · past") comes from the parts the resolver
                    // found, else from the deconjugated form.
                    val parts = word.formParts.ifEmpty { word.form?.let(::deconjFormParts) ?: emptyList() }
                    if (parts.isNotEmpty()) {
                        Text(parts.joinToString(" · ") { formPartLabel(it, lang) }, color = accent, fontSize = 12.sp)
                    }
                    val m = meaning(word.ru, word.en)
                    if (m.isNotBlank()) {
                        Spacer(Modifier.height(6.dp))
                        Text(m, color = txt, fontSize = 15.sp)
                    }
                }
                // The other entries of the word (each with its own meaning); the shown one is left out.
                val others = word.entries.filterNot { it.word == word.word && it.reading == word.reading }
                if (others.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    for (e in others) {
                        Column(Modifier.fillMaxWidth().clickable { onPick(e) }.padding(vertical = 4.dp)) {
                            Row(verticalAlignment = Alignment.Bottom) {
                                Text(e.word, color = txt, fontSize = 17.sp)
                                if (e.reading.isNotBlank() && e.reading != e.word) {
                                    Spacer(Modifier.width(6.dp))
                                    Text(e.reading, color = sub, fontSize = 13.sp)
                                }
                                e.tag?.let {
                                    Spacer(Modifier.width(6.dp))
                                    Text(it, color = accent, fontSize = 11.sp)
                                }
                            }
                            Text(meaning(e.ru, e.en), color = sub, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
