package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp

/**
 * Hoistable holder for the handwriting input panel: its visibility plus the
 * recognition-pad state that is cleared when the panel closes.
 */
class HandwritingInputState {
    /**
     * Only open and close change this, so closing always clears the pad along with the inset.
     */
    var visible by mutableStateOf(false)
        private set

    /** Inset reported while the handwriting board is open; 0 while closed. */
    var contentInset by mutableStateOf(Dp(0f))
        internal set

    // --- recognition-pad state, reset by [close] ------

    internal val ink = InkPadState()
    internal var candidates by mutableStateOf(emptyList<String>())
    /** Currently selected candidate. */
    internal var picked by mutableStateOf(0)
    internal var anchor by mutableStateOf("")
    internal var commitAnchor by mutableStateOf<String?>(null)
    /** Pad size. */
    internal var padW by mutableStateOf(0f)
    internal var padH by mutableStateOf(0f)
    /** Last recognition failure, or null. */
    internal var failure by mutableStateOf<String?>(null)

    fun open() { visible = true }
    fun close() {
        visible = false
        contentInset = Dp(0f)
        // Reopening therefore starts with no ink, candidates, selection or error.
        resetPad()
    }
    fun toggle() = if (visible) close() else open()

    /** Discard all ink and recognition state. */
    internal fun resetPad() {
        // padW and padH are kept; only ink and recognition results are cleared.
        ink.clear()
        candidates = emptyList()
        picked = 0
        anchor = ""
        commitAnchor = null
        failure = null
    }
}
