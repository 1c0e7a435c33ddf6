/*
 * Pointer-input handler for one counter entry: a double tap passes the entry's word to copy, and a
 * single tap passes the whole entry to onCounter.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CounterTapHandler(
  private val entry: QuizViewModel.CounterEntry,
  private val copy: (String) -> Unit, private val onCounter: (QuizViewModel.CounterEntry) -> Unit,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // Because onDoubleTap is set, detectTapGestures reports a single tap only after the double-tap
    // timeout.
    detectTapGestures(onDoubleTap = { copy(entry.word) },
        onTap = { onCounter(entry) })
  }
}
