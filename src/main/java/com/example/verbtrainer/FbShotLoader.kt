package com.example.verbtrainer

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Loads the thumbnail and the file size (in KB) for one attached image. */
private class FbShotLoader(val path: String, val px: Int,
                           val bmp: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
                           val kb: MutableState<Long?>) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
                // Integer division rounds down: 1536 bytes shows as 1 KB, and under 1024 bytes
                // shows as 0.
                bmp.value = Feedback.thumb(path, px); kb.value = File(path).length() / 1024 }
}
