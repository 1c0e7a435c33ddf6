package com.example.verbtrainer

// ── Скрытые слова: вернуть назад ──
suspend fun QuizViewModel.restoreAllHiddenWords() { hiddenDao.deleteAll() }
