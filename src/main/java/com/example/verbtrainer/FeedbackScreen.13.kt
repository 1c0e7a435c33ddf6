package com.example.verbtrainer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Full-screen screenshot preview (tap X to close). */
@Composable
private fun FbShotPreview(path: String, onDismiss: () -> Unit) {
    // Decode target width in pixels, e.g. 411dp at density 2.625 gives 1079px, so the bitmap is
    // sized to the screen rather than its full resolution.
    val screenPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.roundToPx()
    }
    // Keying remember on path resets bmp to null when the path changes, so the previous screenshot
    // never shows while the new one decodes.
    var bmp by remember(path) { mutableStateOf<ImageBitmap?>(null) }
    // Decode the screenshot off the main thread, scaled to the screen width.
    LaunchedEffect(path) {
        withContext(Dispatchers.IO) {
            // A null result leaves bmp null, so the spinner stays up instead of an image.
            bmp = loadShotBitmap(path, screenPx)?.asImageBitmap()
        }
    }
    // usePlatformDefaultWidth=false → the window spans the whole screen
    // (otherwise Compose caps the dialog width and it stays small).
    Dialog(onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Tapping anywhere on the dimmed backdrop dismisses, not just the close button.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(0.92f)).clickable { onDismiss() },
            contentAlignment = Alignment.Center) {
            bmp?.let {
                Image(it, contentDescription = null, contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().padding(12.dp))
            } ?: CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 2.dp,
                color = Color.White)
            // The status-bar inset keeps the close button below the status bar, which the
            // full-screen dialog would otherwise overlap.
            Box(Modifier.align(Alignment.TopEnd).windowInsetsPadding(WindowInsets.statusBars)
                .padding(10.dp).size(36.dp).clip(CircleShape).background(Color.Black.copy(0.55f))
                .clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                Icon(AppIcons.CloseTb, contentDescription = tr("Close", "Закрыть"), tint = Color.White,
                    modifier = Modifier.size(20.dp))
            }
        }
    }
}
