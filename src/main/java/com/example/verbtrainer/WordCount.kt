package com.example.verbtrainer

/** Liczba słów zwracana przez wordDao.count(). */
suspend fun QuizViewModel.wordCount(): Int = wordDao.count()
