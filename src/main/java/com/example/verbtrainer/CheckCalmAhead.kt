package com.example.verbtrainer

/** Проверка «тихо впереди» для обновления счётчиков. */
internal suspend fun QuizViewModel.checkCalmAhead(): Boolean = calmAhead()
