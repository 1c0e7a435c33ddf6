/*
 * Polls every second and, after enough idle time, clears focus, closes the handwriting inputs and
 * opens the backdrop peek.
 */
package com.example.verbtrainer

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.lifecycle.Lifecycle

import kotlinx.coroutines.delay

suspend fun watchScreensaver(
    vm: QuizViewModel,
    backdropTheme: Boolean,
    lifecycle: Lifecycle,
    mainFocusManager: FocusManager,
    hwInput: HandwritingInputState,
    ssBlocked: State<Boolean>,
    ssPeek: State<Boolean>,
    ssFocused: State<Boolean>,
    onPeekOverDialog: (Boolean) -> Unit,
    onBackdropPeek: (Boolean) -> Unit
) {
    // Only runs when screensaverOn and backdropTheme are both true.
    if (!vm.screensaverOn || !backdropTheme) return
    while (true) {
        delay(1000)
        val isResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        // Reset the idle timer while the saver is blocked, the peek backdrop is open,
        // the app isn't resumed, or a text input is active.
        if (ssBlocked.value || ssPeek.value || !isResumed || KeepAwake.textInputs > 0) {
            KeepAwake.lastInputMs = System.currentTimeMillis()
        } else {
            // The idle limit is 180 s while a quiz answer is shown, otherwise 60 s.
            val timeout = if (vm.quizAnswerShown) 180_000L else 60_000L
            // For example, last input at 10,000 ms and now at 70,000 ms with no answer shown
            // triggers the peek.
            if (System.currentTimeMillis() - KeepAwake.lastInputMs >= timeout) {
                mainFocusManager.clearFocus()
                hwInput.close()
                vm.quizHw.close()
                vm.readerHw.close()
                // The peek shows over a dialog only when ssFocused is false.
                onPeekOverDialog(!ssFocused.value)
                onBackdropPeek(true)
            }
        }
    }
}
