package com.example.verbtrainer

/**
 * Строки статистики начатых слов лексики ([LEX_SKIP_WORDS] передаётся в запрос).
 */
internal suspend fun loadStartedLexWords(model: QuizViewModel): List<WordStatEntity> {
    // LEX_SKIP_WORDS goes to the query unchanged; the query itself applies it.
    return model.statDao.startedLex(LEX_SKIP_WORDS)
}
