package com.example.verbtrainer

/**
 * Asks statDao for due stat rows of verb and adjective types, passing 500 and LEX_SKIP_WORDS.
 */
internal suspend fun QuizViewModel.dueWords(now: Long): List<WordStatEntity> {
    val dao = statDao
    val list = listOf("verb", "adjective")
    return dao.getDueOfTypes(now, list, 500, LEX_SKIP_WORDS)
}
