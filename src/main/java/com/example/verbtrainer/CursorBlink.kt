package com.example.verbtrainer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import kotlinx.coroutines.delay

// Cursor colours cycle through five hues, stepped evenly around the hue wheel
// from the style's accent colour.
private val CURSOR_HUE_STEPS = floatArrayOf(0f, 72f, 144f, 216f, 288f)

private fun cursorPalette(accent: Color, dark: Boolean): List<Color> {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(accent.toArgb(), hsv)
    // Dark themes keep the cursor bright (value at least 0.95); light themes hold value between
    // 0.78 and 0.86.
    val s = hsv[1].coerceIn(if (dark) 0.70f else 0.90f, if (dark) 0.95f else 1.00f)
    val v = hsv[2].coerceIn(if (dark) 0.95f else 0.78f, if (dark) 1.00f else 0.86f)
    // Hue wraps modulo 360, so an accent at hue 300 stepped by 144 gives 84.
    return CURSOR_HUE_STEPS.map { d ->
        Color(android.graphics.Color.HSVToColor(floatArrayOf((hsv[0] + d) % 360f, s, v)))
    }
}

// How long each cursor colour holds.
private const val CURSOR_BLINK_MS = 1000L
private const val CURSOR_BLINK_COLORS = true   // false = fixed accent cursor

@Composable
fun blinkingCursorColor(restartKey: Any? = null, active: Boolean = true, holdsScreensaver: Boolean = true): Color {
    HoldScreensaverWhile(active && holdsScreensaver)
    val accent = LocalMenuStyle.current.accent
    val dark = LocalAppTheme.current == AppTheme.DARK
    val palette = remember(accent, dark) { cursorPalette(accent, dark) }
    var index by remember { mutableStateOf(0) }
    // The colour only advances while active; a new restartKey restarts the timer.
    LaunchedEffect(restartKey, active) {
        if (!active || !CURSOR_BLINK_COLORS) return@LaunchedEffect
        while (true) {
            delay(CURSOR_BLINK_MS)
            index += 1
        }
    }
    // index is never reset, so a restart resumes from the current colour; index 7 picks
    // palette[2].
    return palette[index % palette.size]
}

@Composable
fun rememberCaret(restartKey: Any? = null): Caret {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Ping KeepAwake whenever the field gains focus.
    LaunchedEffect(restartKey, focused) {
        if (focused) KeepAwake.ping()
    }
    // Only a focused field outside the activity's own window (e.g. in a dialog)
    // holds the screensaver here.
    val rootView = LocalView.current
    // When no Activity is found the decor is null, so the field counts as cross-window.
    val crossWindow = remember(rootView) { rootView.rootView !== findActivityDecor(rootView.context) }
    HoldScreensaverWhile(focused && crossWindow)
    // Passing holdsScreensaver = false leaves the crossWindow hold above as this field's only
    // count.
    return Caret(interaction, blinkingCursorColor(restartKey, focused, holdsScreensaver = false))
}

private fun findActivityDecor(context: Context): View? {
    var ctx: Context? = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx.window?.decorView
        ctx = ctx.baseContext
    }
    return null
}

// Counts an active text input in KeepAwake for as long as [active] holds.
@Composable
private fun HoldScreensaverWhile(active: Boolean) {
    androidx.compose.runtime.DisposableEffect(active) {
        if (active) KeepAwake.textInputs += 1
        // The dispose lambda captures the same active value, so every increment is paired with one
        // decrement when active changes or composition ends.
        onDispose { if (active) KeepAwake.textInputs -= 1 }
    }
}
