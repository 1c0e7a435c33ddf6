/*
 * Compares words by lexLevelRank of their level, so an ascending sort puts lower ranks first.
 */
package com.example.verbtrainer

class LexLevelRankSecond(private val model: QuizViewModel) : Comparator<WordEntity> {
    override fun compare(left: WordEntity, right: WordEntity): Int {
        val leftRank = model.lexLevelRank(left.level)
        // Words with equal ranks compare as 0.
        return compareValues(leftRank, model.lexLevelRank(right.level))
    }
}
