package com.example.verbtrainer

/** Строит NounEntity по написанию слова из БД. */
suspend fun QuizViewModel.nounForKey(key: String): NounEntity? =
    wordDao.getByWord(key)?.toNoun()
