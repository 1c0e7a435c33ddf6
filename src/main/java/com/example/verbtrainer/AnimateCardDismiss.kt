package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dismissal: shrinks the card to 95% while fading it out linearly, both over 120 ms,
 * then calls [onDismiss].
 */
internal suspend fun CoroutineScope.animateCardDismiss(
    alpha: Animatable<Float, AnimationVector1D>,
    scale: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
) {
    // Scale runs in parallel with the fade.
    launch {
        // Not awaited; with equal durations it ends together with the fade.
        scale.animateTo(0.95f, tween(durationMillis = 120, easing = FastOutSlowInEasing))
    }
    alpha.animateTo(0f, tween(durationMillis = 120, easing = LinearEasing))
    // Reached only if the fade completes; a cancelled fade skips onDismiss.
    onDismiss()
}
