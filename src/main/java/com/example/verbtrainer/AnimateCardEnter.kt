/*
 * Suspending fade-in for a card's alpha, the counterpart of the dismissal fade.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/** Fades the card in linearly over 160 ms. */
internal suspend fun animateCardEnter(alpha: Animatable<Float, AnimationVector1D>) {
    // animateTo suspends until alpha reaches 1f, so callers resume only once fully visible.
    alpha.animateTo(1f, tween(durationMillis = 160, easing = LinearEasing))
}
