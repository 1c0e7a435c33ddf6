package com.example.verbtrainer

// Orders words by the rank of their level.
class LexLevelRankFirst(private val model: QuizViewModel) : Comparator<WordEntity> {
    /**
     * compareValues places a null rank before any non-null rank.
     */
    override fun compare(left: WordEntity, right: WordEntity): Int {
        val leftRank = model.lexLevelRank(left.level)
        return compareValues(leftRank, model.lexLevelRank(right.level))
    }
}
