/*
 * Shows a full-width dialog whose content fades and grows in when it opens, then shrinks and fades
 * out before it closes. Every close goes through dismissWithAnim, whether by back press, outside
 * tap or the content's own callback, so onDismiss is called only after the exit animation.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedCardDialog(
    onDismiss: () -> Unit,
    properties: DialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    ),
    content: @Composable (dismissWithAnim: () -> Unit) -> Unit
) {
    val scale = remember { androidx.compose.animation.core.Animatable(0.92f) }
    val alpha = remember { androidx.compose.animation.core.Animatable(0f) }
    val scope = rememberCoroutineScope()
    val isDismissing = remember { mutableStateOf(false) }
    // Alpha runs in a child coroutine so it animates alongside scale. Both take 220 ms, going from
    // 0 and 0.92 up to 1.
    LaunchedEffect(Unit) {
        launch { alpha.animateTo(1f, animationSpec = tween(220, easing = FastOutSlowInEasing)) }
        scale.animateTo(1f, animationSpec = tween(220, easing = FastOutSlowInEasing))
    }
    fun dismissWithAnim() {
        // A second request while closing starts no further animation and no second onDismiss call.
        if (isDismissing.value) return
        isDismissing.value = true
        scope.launch {
            launch { alpha.animateTo(0f, animationSpec = tween(160, easing = FastOutSlowInEasing)) }
            scale.animateTo(0.92f, animationSpec = tween(160, easing = FastOutSlowInEasing))
            // Called once the 160 ms scale animation returns; the alpha fade, started alongside
            // with the same duration, is not awaited.
            onDismiss()
        }
    }
    Dialog(onDismissRequest = { dismissWithAnim() }, properties = properties) {
        Box(
            modifier = Modifier
                .keepAwakeOnTouch()
                .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
                this.alpha = alpha.value
            },
            contentAlignment = Alignment.TopStart
        ) {
            content { dismissWithAnim() }
        }
    }
}
