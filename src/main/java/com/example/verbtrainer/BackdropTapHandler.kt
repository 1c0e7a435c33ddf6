package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap-Handler auf dem Backdrop. Bei Backdrop-Theme nimmt ein Tap den Fokus
 * weg, schließt die Handschrift-Eingaben und zeigt den Backdrop-Peek.
 * Ohne Backdrop-Theme bewirkt der Tap nichts.
 */
private class BackdropTapHandler(
    private val backdropTheme: Boolean,
    private val mainFocusManager: androidx.compose.ui.focus.FocusManager,
    private val hwInput: HandwritingInputState,
    private val vm: QuizViewModel,
    private val peekOverDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val backdropPeek: androidx.compose.runtime.MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onTap(it) })
    }

    private fun onTap(it: Offset) {
        // Without the backdrop theme, taps are still detected here but change nothing.
        if (!backdropTheme) {
            return
        }
        // Clearing is not forced, so focus stays if the focused element declines to release it.
        mainFocusManager.clearFocus(force = false)
        hwInput.close()
        vm.quizHw.close()
        vm.readerHw.close()
        KeepAwake.resetTimer()
        // The over-dialog flag is reset before the peek is raised.
        peekOverDialog.value = false
        backdropPeek.value = true
    }
}
