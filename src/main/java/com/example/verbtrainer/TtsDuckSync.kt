package com.example.verbtrainer

import androidx.compose.runtime.State

/**
 * Pushes the current duck-other-audio setting into [JapaneseTts].
 */
internal class TtsDuckSync(
    private val ttsDuck: State<Boolean>,
) {
    /**
     * Reads the flag once per call; it does not follow later changes.
     */
    fun execute() {
        JapaneseTts.setDuckOthers(ttsDuck.value)
    }
}
