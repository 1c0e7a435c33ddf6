package com.example.verbtrainer

/** Поиск слов: японский запрос, полнотекстовый (если есть fts) или смешанный. */
suspend fun QuizViewModel.searchKanjiWords(isJp: Boolean, q: String, qk: String, fts: String?): List<WordEntity> {
    // Japanese queries take precedence, and fts is ignored for them.
    if (isJp) {
        return wordDao.searchJp(q, qk, 1, 0, lvlAll, lvlList, lvlEmpty)
    }
    if (fts != null) {
        // This path does not pass qk.
        return wordDao.searchMixedFts(fts, q, 1, 0, lvlAll, lvlList, lvlEmpty)
    }
    return wordDao.searchMixed(q, qk, 1, 0, lvlAll, lvlList, lvlEmpty)
}
