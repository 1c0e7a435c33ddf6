package com.example.verbtrainer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The pad size and typed text are read when invoked, not when built, so later updates to these
 * states are used.
 */
internal class RecognizeRawAction(
    private val strokes: List<InkStroke>,
    private val padW: MutableState<Float>,
    private val padH: MutableState<Float>,
    private val typed: MutableState<String>,
) {
    // Passes the strokes, the pad size and the typed text to the ink recognizer
    // and returns its raw candidates.
    suspend operator fun invoke(scope: CoroutineScope): List<String> = MlKitInk.recognize(
        strokes,
        padW.value,
        padH.value,
        typed.value,
    )
}
