package com.example.verbtrainer

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Alpha falls linearly from 1 at progress 0 to 0.15 at progress 1, e.g. 0.5 gives 0.575. Because
 * progress is read inside the layer block, its changes redraw the layer without recomposing; when
 * inactive the modifier is returned unchanged.
 */
fun Modifier.flashText(active: Boolean, progress: () -> Float): Modifier =
    if (!active) this else graphicsLayer { alpha = 1f - progress() * 0.85f }
