/*
 * Speaks the word aloud, then reports the tap with kind 0 and no translation hint.
 */
package com.example.verbtrainer

private class WordSpeakAndTap(
    private val word: String,
    private val onWordTap: (word: String, kind: Int, translationHint: String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        JapaneseTts.speak(word)
        onWordTap(word, 0, null)
    }
}
