package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

/**
 * Полноэкранный диалог обратной связи.
 *
 * [glyph] и [title] попадают в заголовок формы, [content] получает функцию закрытия.
 */
@Suppress("DEPRECATION")
@Composable
fun FbFullScreen(
    title  : String,
    glyph  : String?,
    onDismiss: () -> Unit,
    content: @Composable (() -> Unit) -> Unit,
) {
    // Palette may be null for this theme.
    val dict = dictPalette(LocalAppTheme.current)
    val fbStyle = LocalMenuStyle.current
    // Фон: палитра темы, если она есть, иначе фон стиля меню.
    val fbBgColor = dict?.screenBg ?: fbStyle.screenBg
    // Turning off the platform default width lets the dialog span the whole screen, and
    // decorFitsSystemWindows = false lets it draw under the system bars.
    AnimatedCardDialog(
        onDismiss = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows  = false,
        ),
    ) { dismiss ->
        FbFullScreenContent(fbBgColor, content, glyph, fbStyle, title, dismiss)
    }
}
