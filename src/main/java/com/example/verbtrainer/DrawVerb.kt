/*
 * Draws a random verb, from quizFavStatus in review-only mode or else from the given levels; null
 * when none.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.drawVerb(favAll: Int, ru: Boolean, levels: List<String>): VerbEntity? {
    val entity: WordEntity? = if (quizReviewOnly) {
        wordDao.randomVerbFromFavStatus(quizFavStatus, favAll, ru)
    } else {
        wordDao.randomVerbFromLevels(levels, ru)
    }
    if (entity != null) {
        return entity.toVerb()
    }
    return null
}
