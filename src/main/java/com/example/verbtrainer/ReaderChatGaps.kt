package com.example.verbtrainer

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Members the reader chat (ReaderChat.kt) uses and no file declares, written from its calls.

/** A text link's tap target. */
internal fun Modifier.composeSurfaceClick(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

internal fun Modifier.gdPadding(top: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = padding(top = top, bottom = bottom)

internal fun Modifier.gdClip(shape: Shape): Modifier = clip(shape)

internal fun Modifier.gdBorder(width: Dp, color: Color, shape: Shape): Modifier = border(width, color, shape)

/** A chip's tap target, off while not [enabled]. */
internal fun Modifier.floatingChipClick(enabled: Boolean, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, onClick = onClick)

/**
 * The on-device model as the chat finds it: not downloaded, with the folder it is read from
 * ([translatorModelDir]); [showTitle] adds the "not downloaded" line.
 */
@Composable
internal fun ModelDownloadBlock(showTitle: Boolean) {
    val dir = translatorModelDir(LocalContext.current)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (showTitle) Text(tr("Model not downloaded", "Модель не скачана"), fontSize = 14.sp)
        Text(
            tr("Model folder: ", "Папка модели: ") + dir.absolutePath,
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
        )
    }
}

/** The empty chat without its engine or model: what the chat runs on and where the model goes. */
@Composable
internal fun RuAssistDownloadCard(model: QuizViewModel, palette: DictPalette?) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr("The chat runs on the translator's on-device model.", "Чат работает на модели переводчика на телефоне."),
            color = palette?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 13.sp,
        )
        ModelDownloadBlock(true)
    }
}
