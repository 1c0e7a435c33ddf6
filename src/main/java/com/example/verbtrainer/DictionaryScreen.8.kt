package com.example.verbtrainer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Draws the N5 to N1 level filter legend on a full-width surface, taking its theme, palette,
// strings and toaster from the composition locals.
@Composable
fun LevelLegend(
    selected: Set<String> = emptySet(),
    onToggle: ((String) -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    backgroundAlpha: Float = 1f,
    flash: () -> Float = { 1f },
) {
    // legendContent receives the levels in this order, from N5 to N1.
    val levels = listOf("N5", "N4", "N3", "N2", "N1")
    val theme = LocalAppTheme.current
    // When this is null, base falls back to the Material surface variant.
    val p = dictPalette(theme)
    val strings = LocalStrings.current
    val toaster = LocalToaster.current

    // Palette background, or the theme's surface variant, scaled by backgroundAlpha.
    val base = p?.legendBg ?: MaterialTheme.colorScheme.surfaceVariant
    // Multiplying keeps the colour's own alpha: 0.8 with backgroundAlpha 0.5 gives 0.4, and the
    // default 1 leaves it unchanged.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = base.copy(alpha = base.alpha * backgroundAlpha),
    ) {
        legendContent(p, onToggle, levels, onReset, selected, theme, toaster, strings, flash)
    }
}
