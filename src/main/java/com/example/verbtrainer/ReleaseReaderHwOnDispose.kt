package com.example.verbtrainer

/**
 * Releases the shared reader handwriting field and closes the reader
 * handwriting input when the screen leaves composition.
 */
class ReleaseReaderHwOnDispose(
    private val vm: QuizViewModel,
    private val readerHwField: QuizHwField
) : androidx.compose.runtime.DisposableEffectResult {

    override fun dispose() {
        // Release only if this field still owns the shared slot (identity check).
        if (vm.readerHwField === readerHwField) {
            vm.readerHwField = null
            // Closing happens only together with the release, so a screen that has since taken the
            // slot keeps its input open.
            vm.readerHw.close()
        }
    }
}
