/*
 * One grammar exercise with Russian and English prompts, a Japanese reference answer and focus
 * notes in both languages.
 */
package com.example.verbtrainer

data class GrammarTaskItem(
    val id: String,
    val lessonId: String,
    val promptRu: String,
    val promptEn: String,
    val referenceJp: String,
    val referenceJpFuri: String,
    val grammarFocusRu: String,
    val grammarFocusEn: String,
    val level: String,
    val course: String,
) {
    /**
     * Picks the focus note in the requested language and falls back to the other if it is blank;
     * for example, ru=true with a blank Russian note returns the English one.
     */
    fun focusFor(ru: Boolean): String = when {
        ru && grammarFocusRu.isNotBlank() -> grammarFocusRu
        ru                                -> grammarFocusEn
        grammarFocusEn.isNotBlank()       -> grammarFocusEn
        else                              -> grammarFocusRu
    }
}
