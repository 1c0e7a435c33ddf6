/*
 * On dispose, clears the view model's active field and closes handwriting input only while this
 * field is still current.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

class QuizAnswerFieldDisposable(
  private val vm: QuizViewModel,
  private val field: QuizHwField,
  private val hw: HandwritingInputState,
) : DisposableEffectResult {
  override fun dispose() {
    if (vm.quizHwField == field) { vm.quizHwField = null; hw.close() }
  }
}
