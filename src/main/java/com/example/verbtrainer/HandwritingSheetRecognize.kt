/*
 * Sends the strokes, this state's pad size and the current text to the ink recognizer.
 */
package com.example.verbtrainer

import androidx.compose.runtime.State

internal suspend fun HandwritingInputState.recognizeSheetInk(
    strokes: List<InkStroke>,
    current: State<String>
): List<String> = MlKitInk.recognize(strokes, padW, padH, current.value)
