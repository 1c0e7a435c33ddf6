package com.example.verbtrainer

/** Losowe 800 rzeczowników z przypisanym poziomem. */
suspend fun QuizViewModel.randomLeveledNouns(): List<WordEntity> = wordDao.randomLeveledNouns(800)
