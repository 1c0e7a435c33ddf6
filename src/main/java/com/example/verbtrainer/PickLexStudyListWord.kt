package com.example.verbtrainer

/**
 * Первое по порядку добавления слово из кастомного списка, которое ещё ни разу не показывали.
 * LEX_SKIP_WORDS, недавние и скрытые слова, а также прошлое слово пропускаются.
 */
suspend fun QuizViewModel.pickLexStudyListWord(list: List<FavoriteEntity>, ru: Boolean, prev: String?): WordEntity? {
    // Oldest additions first, so the earliest-added unseen word is returned.
    for (f in list.sortedByAddedAt()) {
        val st = lexStatType(f.itemType)
        val w = lexEntityFor(st, f.itemKey, ru) ?: continue
        // The hidden check uses only the type text before its first space.
        if (w.word == prev || w.word in recentLexWords || w.word in LEX_SKIP_WORDS ||
            isHidden(cardTypeFor(w.type.substringBefore(' ')), w.word)) continue
        // В статистике нет строки либо timesShown ещё ноль — слово ещё не показывали.
        val stat = statDao.get(lexStatType(cardTypeFor(w.type.substringBefore(' '))), w.word)
        if (stat == null || stat.timesShown <= 0) return w
    }
    // Null when every list word is skipped or was already shown.
    return null
}
