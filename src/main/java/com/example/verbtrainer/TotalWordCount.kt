package com.example.verbtrainer

/** Ilość wszystkich słów w bazie. */
suspend fun QuizViewModel.totalWordCount(): Int = wordDao.totalCount()
