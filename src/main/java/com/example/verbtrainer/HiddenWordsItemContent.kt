/*
 * Builds the lambda that a lazy list calls for each index to draw one hidden word as a card: a
 * level-coloured stripe, the word, an optional reading and translation line, and a Restore label
 * that calls vm.restoreHidden with the entry's type and key. The lambda reads items[idx], so the
 * list must size itself to items for every index to be in range. The stripe colour comes from
 * levelColorFor when the current theme has a dictionary palette, and from levelColor otherwise.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Hidden words screen: card row with Restore button.
@Composable
fun HiddenWordsItemContent(
    items: List<HiddenWordEntity>,
    cardBg: Color,
    border: Color,
    strings: Strings,
    vm: QuizViewModel,
    accent: Color,
    text: Color,
    secondary: Color
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val w = items[idx]
    val theme = LocalAppTheme.current
    val isDict = dictPalette(theme) != null
    val stripe = if (isDict) levelColorFor(theme, w.jlptLevel) else levelColor(w.jlptLevel)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(cardBg)
            .border(1.dp, border, RoundedCornerShape(8.dp))
    ) {
        // IntrinsicSize.Min sets the row height to its tallest child, so the stripe's
        // fillMaxHeight matches the text column instead of stretching without bound.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 4dp stripe sits at the card's left edge and marks the word's level by colour.
            Box(modifier = Modifier.width(4.dp).fillMaxHeight().background(stripe))
            // weight(1f) gives the text column all the width the Restore label leaves, which keeps
            // the label pinned to the right end.
            Column(
                modifier = Modifier.weight(1f).padding(start = 12.dp, top = 10.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // The word is always shown, even when the reading and translation are blank.
                Text(
                    w.itemKey,
                    color = text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only RU picks translationRu, and every other language falls back to
                // translationEn.
                val translat = if (strings.lang == AppLanguage.RU) w.translationRu else w.translationEn
                // Reading is shown only when it differs from the word itself
                val sub = buildList {
                    // For example, reading "たべる" with key "食べる" and translation "eat" joins to
                    // "たべる · eat", while a reading equal to the key leaves just "eat".
                    if (w.reading.isNotBlank() && w.reading != w.itemKey) add(w.reading)
                    if (translat.isNotBlank()) add(translat)
                }.joinToString(" · ")
                // When both parts are dropped, sub is empty and the second line is not drawn at
                // all.
                if (sub.isNotBlank()) {
                    Text(
                        sub,
                        color = secondary,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Keyed on vm and w, so the click lambda is rebuilt only when the view model or the
            // entry changes.
            val onUnhide = remember(vm, w) { hiddenWordsClick(vm, w) }
            Text(
                strings.restoreWord,
                color = accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onUnhide)
                    .padding(horizontal = 8.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * Restoring passes both itemType and itemKey, not the key alone.
 */
private fun hiddenWordsClick(vm: QuizViewModel, w: HiddenWordEntity): () -> Unit = { vm.restoreHidden(w.itemType, w.itemKey) }
