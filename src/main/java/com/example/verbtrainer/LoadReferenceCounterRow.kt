package com.example.verbtrainer

/** Looks up the counter row for a reference counter entry by its word. */
internal suspend fun loadReferenceCounterRow(model: QuizViewModel, entry: QuizViewModel.CounterEntry): WordEntity? =
    model.wordDao.counterRowByWord(entry.word)
