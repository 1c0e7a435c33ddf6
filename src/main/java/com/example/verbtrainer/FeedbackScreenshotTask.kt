package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Function types stand in for callers' lambdas; run() reports through the passed MutableState
 * values.
 */
internal class FeedbackScreenshotTask(
    private val feedbackView: View,
    private val aboutTip: (String) -> Unit,
    private val screenshotFailed: String,
    private val feedbackContext: Context,
    private val feedbackScreenshot: MutableState<String?>,
    private val showFeedback: MutableState<Boolean>,
    private val takingScreenshot: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            val bmp = feedbackView.captureWindow()
            val screenshot =
                bmp?.let {
                    // The bitmap is only needed until it has been written to a file.
                    try {
                        withContext(Dispatchers.IO) {
                            Feedback.saveShot(feedbackContext, it, true)?.absolutePath
                        }
                    } finally {
                        it.recycle()
                    }
                }
            feedbackScreenshot.value = screenshot
            showFeedback.value = true
            // A null path means the capture or the save failed; feedback still opens, just without
            // a screenshot.
            if (feedbackScreenshot.value == null) aboutTip(screenshotFailed)
        } finally {
            // Cleared in finally so the flag resets even when capture or saving throws or the
            // coroutine is cancelled.
            takingScreenshot.value = false
        }
    }
}

/**
 * Draws the window this view belongs to (its root view) into a new bitmap; null while the window
 * has no size yet. The caller recycles the bitmap.
 */
internal fun View.captureWindow(): Bitmap? {
    val root = rootView
    if (root.width <= 0 || root.height <= 0) return null
    val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bmp))
    return bmp
}
