/*
 * Upserts the row carried by a stat outcome into the stat table.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.saveStat(out: QuizViewModel.StatOutcome) {
        statDao.upsert(out.row)
    }
