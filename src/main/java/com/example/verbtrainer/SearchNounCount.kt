/*
 * Counts search matches by choosing one wordDao count query, in the same branch order as
 * searchNounsRaw. Every branch passes the lvlAll, lvlList and lvlEmpty fields.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.searchNounCount(
    tokens: List<String>,
    fts: String?,
    anyTag: String,
    q: String,
    qk: String,
    isJp: Boolean
): Int = when {
    tokens.isNotEmpty() -> if (fts != null) wordDao.searchCountByPosFts(
        fts,
        tokens,
        anyTag,
        lvlAll,
        lvlList,
        lvlEmpty
    ) else wordDao.searchCountByPos(q, qk, tokens, anyTag, lvlAll, lvlList, lvlEmpty)

    // Reached only when tokens is empty, so isJp wins over a non-null fts.
    isJp -> wordDao.searchCountJp(q, qk, lvlAll, lvlList, lvlEmpty)
    fts != null -> wordDao.searchCountFts(fts, lvlAll, lvlList, lvlEmpty)
    else -> wordDao.searchCount(q, qk, lvlAll, lvlList, lvlEmpty)
}
