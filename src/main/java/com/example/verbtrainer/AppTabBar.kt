/*
 * Builds the shared top-chrome pieces: a tab bar, two header buttons and a colour recipe for
 * mocked screens. AppTabBar passes every argument unchanged to StyleEMenuBar. Both header buttons
 * draw a 32dp rounded square with the same faint onSurface tint. The shortcut variant adds a
 * primary-coloured overlay and a shrink effect, both animated from the press state of its own
 * interaction source. mockPalette reads the current theme and menu style from composition locals
 * when it is called.
 */
package com.example.verbtrainer

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Default dot colour for AppTabBar when a caller sets dotAt but passes no dotColor.
 */
val DUE_DOT_COLOR = Color(0xFFCE3B30)
val NEW_DOT_COLOR = Color(0xFF2E7D32)

/**
 * App tab bar; delegates to the StyleE menu bar, passing the pager's
 * [pagePosition] through.
 */
@Composable
fun AppTabBar(
    selected: Int,
    pagePosition: Float,
    onSelect: (Int) -> Unit,
    textLabels: List<String>,
    dotAt: Int = -1,
    dotColor: Color = DUE_DOT_COLOR,
    backgroundAlpha: Float = 1f,
) { StyleEMenuBar(selected, pagePosition, onSelect, textLabels, dotAt, dotColor, backgroundAlpha) }

/**
 * Header shortcut button: a 32dp tonal icon button with an accent tint when
 * selected and an animated press state (tint and scale).
 */
@Composable
fun HeaderShortcutButton(
    description: String,
    selected: Boolean = false,
    selectedAlpha: Float = 0.13f,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Remembered so the same source survives recomposition; it is handed to clickable below, so
    // the collected pressed state tracks touches on this box.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val bg = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f)
    val primary = MaterialTheme.colorScheme.primary
    // Pressed outranks selected, so a selected button shows 0.18 alpha while held instead of
    // selectedAlpha (0.13 by default). The idle case is primary at alpha 0, not a different
    // colour, so only alpha changes during the 150ms fade.
    val pressedOverlay by animateColorAsState(
        targetValue = when {
            pressed -> primary.copy(alpha = 0.18f)
            selected -> primary.copy(alpha = selectedAlpha)
            else -> primary.copy(alpha = 0f)
        },
        animationSpec = tween(150),
        label = "headerShortcutBackground",
    )
    // At 0.93 the 32dp box is drawn at about 29.8dp; graphicsLayer scales only the drawing, so
    // layout size and neighbouring items do not move.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.93f else 1f,
        animationSpec = tween(120),
        label = "headerShortcutPress",
    )

    // clip comes before both backgrounds and clickable, so the tints and the ripple stay inside
    // the 8dp corners; the overlay is drawn on top of the base tint.
    Box(
        Modifier
            .size(32.dp)
            .graphicsLayer {
                scaleX = pressScale
                scaleY = pressScale
            }
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .background(pressedOverlay)
            .clickable(
                interactionSource = interaction,
                indication = ripple(),
                onClick = onClick,
            )
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * A 32dp tonal header action button with a rounded-square tint.
 */
@Composable
fun HeaderIconButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Same shape and base tint as HeaderShortcutButton, but with no selected state, no press
    // animation and no content description.
    Box(
        Modifier.size(32.dp).clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

// ── Mocked-screen colour recipes ──────────────────────────────────────────────
// Fixed, non-dynamic colours, not the Dynamic-Colour scheme. Card, border,
// text and accent come from the current menu style; the remaining colours are
// pinned per light/dark theme.

@Composable
fun mockPalette(): MockPal {
    // Only AppTheme.DARK selects the dark values; every other theme value gets the light ones.
    val dark = LocalAppTheme.current == AppTheme.DARK
    val style = LocalMenuStyle.current
    // The accent background doubles its alpha in dark mode (0.20 against 0.10).
    return MockPal(
        card = style.card,
        border = style.border,
        tp = style.textPrimary,
        ts = style.textSecondary,
        acc = style.accent,
        accBg = style.accent.copy(alpha = if (dark) 0.20f else 0.10f),
        note = Color(if (dark) 0xFF2E2517 else 0xFFFBF1E6),
        noteB = Color(if (dark) 0xFF5A4422 else 0xFFE9D4B3),
        ok = Color(if (dark) 0xFF66BB6A else 0xFF437937),
    )
}
