/*
 * Shows the hidden words in a full-screen animated dialog. The header has a back arrow, a title
 * and the word count. Below it comes an empty-state message or a lazy list whose rows come from
 * HiddenWordsItemContent. Every colour is chosen here for the dark or light theme and passed into
 * the row builder, so the rows follow this screen's palette. The back arrow calls the close lambda
 * that AnimatedCardDialog hands its content, not `onDismiss` directly.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The hidden words (the screen [HiddenWordsItemContent] draws its rows for): each word with its
 * Restore button, which brings it back into the quizzes.
 */
@Composable
fun HiddenWordsScreen(vm: QuizViewModel, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    // Only AppTheme.DARK picks the dark values; any other theme gets the light palette.
    val dark = LocalAppTheme.current == AppTheme.DARK
    val bg = if (dark) Color(0xFF121214) else Color(0xFFF4F4F7)
    val card = if (dark) Color(0xFF1C1C22) else Color(0xFFFFFFFF)
    val textPri = if (dark) Color(0xFFECECEF) else Color(0xFF1E1E22)
    val textSec = if (dark) Color(0xFF9A9AA2) else Color(0xFF8A8A90)
    val divider = if (dark) Color(0xFF2B2B33) else Color(0xFFE3E3E9)
    val primary = if (dark) Color(0xFFB4A2D6) else Color(0xFF7B62A6)
    // The list is read once per composition, so the header count and the list rows come from the
    // same snapshot.
    val items = vm.hiddenWords
    AnimatedCardDialog(onDismiss = onDismiss, properties = FullScreenDialogProps) { closeDialog ->
        DialogSystemBarIcons(bg)
        Surface(modifier = Modifier.fillMaxSize(), color = bg) {
            Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The arrow is the only close control in the header; its description reuses
                    // the shared "close" string.
                    Icon(AppIcons.arrowBack, contentDescription = strings.close, tint = textPri,
                        modifier = Modifier.size(24.dp).clickable(onClick = closeDialog))
                    Spacer(Modifier.width(14.dp))
                    Text(tr("Hidden words", "Скрытые слова"), fontSize = 17.sp, fontWeight = FontWeight.Medium,
                        color = textPri, modifier = Modifier.weight(1f))
                    Text(items.size.toString(), fontSize = 13.sp, color = textSec)
                }
                HorizontalDivider(thickness = 1.dp, color = divider)
                // With no hidden words, the empty state fills the space below the divider instead
                // of an empty list.
                if (items.isEmpty()) {
                    EmptyState(tr("No hidden words.", "Скрытых слов нет."), Modifier.fillMaxSize(), AppIcons.visibilityOff)
                } else {
                    // The result is called with each row index inside `items`; it is built once
                    // per composition from the same palette values.
                    val row = HiddenWordsItemContent(items, card, divider, strings, vm, primary, textPri, textSec)
                    LazyColumn(Modifier.fillMaxSize().background(bg), contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The key joins type and key with "|", so two items sharing a key but
                        // differing in type stay distinct. Stable keys keep each row's state
                        // attached when a restored word drops out and the rows shift.
                        items(items.size, key = { "${items[it].itemType}|${items[it].itemKey}" }) { row(it) }
                    }
                }
            }
        }
    }
}
