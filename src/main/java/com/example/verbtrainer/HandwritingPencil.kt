/*
 * Supplies a remembered state holder for the handwriting panel and the pencil button that toggles
 * it. The icon takes the menu accent while the panel is visible and the caller's tint otherwise.
 */
package com.example.verbtrainer

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * `remember` has no keys, so one state object lives for as long as this call stays in the
 * composition.
 */
@Composable
fun rememberHandwritingInput(): HandwritingInputState =
    remember { HandwritingInputState() }

/** Карандаш — переключатель нижней панели почерка для текстового поля. */
@Composable
fun HandwritingPencil(
    state: HandwritingInputState,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    val accent = LocalMenuStyle.current.accent
    IconButton(onClick = state::toggle, modifier = modifier) {
        Icon(
            AppIcons.Handwriting,
            contentDescription = tr("handwriting input", "рукописный ввод"),
            tint = if (state.visible) accent else tint,
        )
    }
}
