/*
 * Draws a random adjective, from quizFavStatus when quizReviewOnly is set or else from the given
 * levels; null when none.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.drawAdj(favAll: Int, ru: Boolean, levels: List<String>): AdjectiveEntity? {
    val entity: WordEntity? = if (quizReviewOnly) {
        wordDao.randomAdjFromFavStatus(quizFavStatus, favAll, ru)
    } else {
        wordDao.randomAdjFromLevels(levels, ru)
    }
    if (entity != null) {
        return entity.toAdj()
    }
    return null
}
