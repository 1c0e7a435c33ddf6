/*
 * Fetches search rows from wordDao and converts each one with toNoun. The query is chosen by
 * checking non-empty tokens first, then isJp, then a non-null fts, with the plain mixed query
 * last.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.searchNounsRaw(
    tokens: List<String>,
    fts: String?,
    anyTag: String,
    q: String,
    qk: String,
    isJp: Boolean
): List<NounEntity> {
    val rows = when {
        // Unlike the matching count queries, the full-text variants here also receive q.
        tokens.isNotEmpty() -> if (fts != null) wordDao.searchByPosFts(
            fts,
            q,
            tokens,
            anyTag,
            lvlAll,
            lvlList,
            lvlEmpty
        ) else wordDao.searchByPos(q, qk, tokens, anyTag, lvlAll, lvlList, lvlEmpty)

        isJp -> wordDao.searchNounsJp(q, qk, lvlAll, lvlList, lvlEmpty)
        fts != null -> wordDao.searchNounsMixedFts(fts, q, lvlAll, lvlList, lvlEmpty)
        else -> wordDao.searchNounsMixed(q, qk, lvlAll, lvlList, lvlEmpty)
    }
    return rows.map { it.toNoun() }
}
