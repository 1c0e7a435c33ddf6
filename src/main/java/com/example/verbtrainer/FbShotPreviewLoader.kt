/*
 * Coroutine-scope callback that stores Feedback.thumb's result for path at size px into the bitmap
 * state; the scope argument is never used.
 */
package com.example.verbtrainer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Loads the thumbnail for one image preview. */
private class FbShotPreviewLoader(val path: String, val px: Int,
                                  val bmp: MutableState<androidx.compose.ui.graphics.ImageBitmap?>) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
                bmp.value = Feedback.thumb(path, px) }
}
