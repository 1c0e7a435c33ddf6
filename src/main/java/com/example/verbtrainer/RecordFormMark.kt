package com.example.verbtrainer

/**
 * Сохраняет отметку формы с новыми reps/lapses и текущим временем обновления.
 */
suspend fun QuizViewModel.recordFormMark(prev: VerbFormMarkEntity, reps: Int, lapses: Int) {
    // All other fields are copied from prev; lastSeen is current epoch milliseconds.
    formMarkDao.upsert(prev.copy(reps = reps, lapses = lapses, lastSeen = System.currentTimeMillis()))
}
