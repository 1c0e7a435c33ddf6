package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

// How far the dark theme moves badge and section colours toward white.
internal const val DARK_LIFT = 0.35f

/**
 * Colour of a favourites list ([FavoriteStatus]): "review" is amber, "learned" green; the default
 * list, "all" and any other value take [accent].
 */
fun favStatusColor(status: String, isDark: Boolean, accent: Color): Color = when (status) {
    FavoriteStatus.REVIEW -> if (isDark) Color(0xFFE0A33E) else Color(0xFFA35A1D)
    FavoriteStatus.LEARNED -> if (isDark) Color(0xFF97C459) else Color(0xFF3B6D11)
    else -> accent
}

/** Name of a favourites list; an unknown status is shown as it is. */
@Composable
fun favStatusLabel(status: String): String = when (status) {
    FavoriteStatus.DEFAULT -> tr("Favorites", "Избранное")
    FavoriteStatus.REVIEW -> tr("To review", "На повтор")
    FavoriteStatus.LEARNED -> tr("Learned", "Выученные")
    else -> status
}

/**
 * Colour of a quiz section (0 conjugation, 1 grammar, 2 vocabulary, 3 counters, 4 mixed,
 * 5 transitivity); lifted toward white on the dark theme.
 */
fun quizSectionColor(theme: AppTheme, section: Int): Color {
    val base = when (section) {
        0 -> Color(0xFFD84315)
        1 -> Color(0xFF1E88E5)
        2 -> Color(0xFF43A047)
        3 -> Color(0xFF6D4C41)
        5 -> Color(0xFF00897B)
        else -> Color(0xFF8E24AA)
    }
    return if (theme == AppTheme.DARK) lerp(base, Color.White, DARK_LIFT) else base
}
