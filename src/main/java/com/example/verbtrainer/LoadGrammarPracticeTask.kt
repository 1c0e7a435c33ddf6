package com.example.verbtrainer

/** Подбирает задание грамматики и ставит его как текущее. */
suspend fun QuizViewModel.loadGrammarPracticeTask(prevLesson: String?, onlyScheduledDue: Boolean) =
    setGrammarPracticeTask(selectGrammarTask(prevLesson, onlyScheduledDue))
