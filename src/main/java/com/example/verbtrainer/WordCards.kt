package com.example.verbtrainer

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import kotlinx.coroutines.launch
import kotlin.text.Regex

val FullScreenDialogProps = DialogProperties(
    usePlatformDefaultWidth = false,
    decorFitsSystemWindows = false
)

@Composable
internal fun DialogSystemBarIcons(
    bg: Color,
) {
    val view = LocalView.current
    // Родитель view реализует DialogWindowProvider только внутри диалога
    val dialogWindow = (view.parent as? DialogWindowProvider)?.window
    // White (luminance 1.0) gives dark icons; black (0.0) gives light ones.
    val isLight = bg.luminance() > 0.5f
    // Keyed on isLight, so icons are reapplied when bg crosses the 0.5 threshold.
    DisposableEffect(dialogWindow, isLight) {
        dialogWindow?.let {
            val controller = WindowCompat.getInsetsController(it, view)
            controller?.isAppearanceLightStatusBars = isLight
            controller?.isAppearanceLightNavigationBars = isLight
        }
        onDispose {}
    }
}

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
    LaunchedEffect(Unit) {
        // The fade runs in a child coroutine so it plays alongside the scale-up rather than after
        // it.
        launch { alpha.animateTo(1f, animationSpec = tween(220, easing = FastOutSlowInEasing)) }
        scale.animateTo(1f, animationSpec = tween(220, easing = FastOutSlowInEasing))
    }
    fun dismissWithAnim() {
        // Back press, outside tap and the content's own close can all fire; only the first one
        // starts the exit and reaches onDismiss.
        if (isDismissing.value) return
        isDismissing.value = true
        scope.launch {
            launch { alpha.animateTo(0f, animationSpec = tween(160, easing = FastOutSlowInEasing)) }
            scale.animateTo(0.92f, animationSpec = tween(160, easing = FastOutSlowInEasing))
            // Called only after the shrink finishes, so the dialog stays on screen until the 160
            // ms exit has played.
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

/**
 * Matches headers like "Группа II" or "Group 2".
 */
private val GROUP_HEADER = Regex("(Группа|Group)\\s*(I{1,3}|[123])")
