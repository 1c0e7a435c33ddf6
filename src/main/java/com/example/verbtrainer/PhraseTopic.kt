package com.example.verbtrainer

data class PhraseTopic(
    val id: String,
    val ru: String,
    val en: String,
    val subtopics: List<PhraseSubtopic>
) {
    // Built once at load time so each per-keystroke filter pass is a substring
    // scan instead of re-running the Unicode normalization pipeline.
    private val searchText = phrasebookSearchText(ru, en)

    /**
     * Query must come from normalizePhrasebookSearch; an empty query matches every topic.
     */
    internal fun matchesNormalized(query: String): Boolean {
        return searchText.contains(query)
    }
}
