package com.example.verbtrainer

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// A composable tile that shows a feedback screenshot, loaded in the background,
// with a remove control and a size label.
@Composable
private fun FbShot(path: String, border: Color, onOpen: () -> Unit, onRemove: () -> Unit) {
    val px = with(LocalDensity.current) { 64.dp.roundToPx() }
    // Keyed on path, so a new path resets both values and the effect loads again.
    val bmp = remember(path) { mutableStateOf<ImageBitmap?>(null) }
    val kb = remember(path) { mutableStateOf(0L) }
    LaunchedEffect(path) {
        withContext(Dispatchers.IO) {
            try {
                // A bounds-only decode reads the image size without allocating pixels.
                val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, o)
                // Power-of-two downsampling so the decoded width stays close to the tile width
                var sm = 1
                // The loop stops before the decoded width drops below the tile width. With px 168
                // and a 1080-wide image, sm goes 2, then 4, and stops at 8 since 135 < 168, so the
                // image decodes 270 wide. If the bounds read failed, outWidth is not positive and
                // sm stays 1.
                while (o.outWidth / (sm * 2) >= px) sm *= 2
                val b = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sm })
                // Files under 1 KB still report 1, so a value of 0 means this line has not run
                // yet.
                kb.value = (File(path).length() / 1024L).coerceAtLeast(1)
                // A null decode leaves the tile without an image, showing only the border and
                // controls.
                if (b != null) bmp.value = fitKeepAspect(b, 512).asImageBitmap()
            } catch (_: Throwable) {}
        }
    }
    Box(
        Modifier
            .width(64.dp)
            .height(112.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, border, RoundedCornerShape(8.dp))
            .clickable { onOpen() }
    ) {
        val ib = bmp.value
        if (ib != null) {
            Image(ib, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(3.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable { onRemove() },
            contentAlignment = Alignment.Center
        ) {
            Icon(AppIcons.closeTb, tr("Remove", "Убрать"), Modifier.size(13.dp), tint = Color.White)
        }
        // The label stays hidden until the size is known.
        if (kb.value > 0) Text(
            "${kb.value} " + tr("KB", "КБ"),
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha=0.45f)).padding(vertical = 1.dp),
            color = Color.White, fontSize = 10.sp, textAlign = TextAlign.Center
        )
    }
}
