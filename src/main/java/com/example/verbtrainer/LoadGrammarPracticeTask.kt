package com.example.verbtrainer

/** Подбирает задание грамматики и ставит его как текущее. */
suspend fun QuizViewModel.loadGrammarPracticeTask(prevLesson: String?, onlyScheduledDue: Boolean) {
    grammarPracticeTask = selectGrammarTask(prevLesson, onlyScheduledDue)
}
