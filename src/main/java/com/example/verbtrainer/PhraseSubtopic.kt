package com.example.verbtrainer

data class PhraseSubtopic(
    val id: String,
    val ru: String,
    val en: String,
    val phrases: List<Phrase>,
    val noteRu: String = "",
    val noteEn: String = ""
) {
    // Pre-normalized concatenation of the subtopic's title and note fields.
    // Built once at construction so matching is a plain substring check.
    private val searchText = phrasebookSearchText(ru, en, noteRu, noteEn)

    /**
     * Query must be pre-normalized; holding no newline, it can never match across two joined
     * fields.
     */
    internal fun matchesNormalized(query: String): Boolean {
        return searchText.contains(query)
    }
}
