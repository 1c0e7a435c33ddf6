package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import java.util.Calendar

// The screen reads the theme palette and menu style, derives its colours, and lays
// out a lazy column of numbers sections.
@Composable
fun NumbersCPane(
    vm: QuizViewModel,
    ru: Boolean,
    nav: RefNavState,
    // hoisted list state; its scroll bounds also drive the scroll fade
    listState: LazyListState,
) {
    val theme = LocalAppTheme.current
    val dictPal = dictPalette(theme)
    // A null palette means the theme has no dictionary palette. Each colour then falls back to the
    // Material colour scheme.
    val onSurface = dictPal?.cardText ?: MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = dictPal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The accent lives on the active MenuStyle, not in the palette.
    val accent = LocalMenuStyle.current.accent
    val ruleC = dictPal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val cardBg = dictPal?.cardBg ?: MaterialTheme.colorScheme.surface
    // Rule colours are blended between the card background and the border colour. At 0.35 the rule
    // sits 35% of the way toward the border colour, so it stays softer than the card border
    // itself.
    val ruleStrong = lerp(cardBg, ruleC, 0.35f)
    // At 0.12 this rule stays much closer to the card background than ruleStrong does.
    val ruleFaint = lerp(cardBg, ruleC, 0.12f)
    val screenBg = dictPal?.screenBg ?: MaterialTheme.colorScheme.background
    // The current calendar year, read once and passed to the eras section.
    val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }

    // The host's tap callback goes only to sections that show tappable words. The intro and notes
    // take none.
    WordMiniCardHost(vm, dictPal) { onWordTap ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().background(screenBg).dictionaryScrollFade(
                listState.canScrollBackward, listState.canScrollForward,
            ),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 16.dp),
        ) {
            // ── Intro ──
            item(key = "numbers-intro") { numbersIntroItem(ruleStrong, ruleC, onSurface) }

            // ── Main numbers section ──
            item(key = "numbers-main") { numbersMainItem(nav, dictPal, ruleFaint, onSurfaceVariant, onWordTap, onSurface, accent) }

            // ── Eras ──
            item(key = "numbers-eras") { numbersErasItem(nav, dictPal, currentYear, ruleFaint, onSurface, onSurfaceVariant, accent, onWordTap) }

            // ── Calendar ──
            item(key = "numbers-calendar") { numbersCalendarItem(onSurfaceVariant, onWordTap, ru) }

            // ── Closing notes ──
            item(key = "numbers-notes") { numbersNotesItem(accent, onSurface) }
        }
    }
}
