package com.example.verbtrainer

/** Total word count for the current level filter. */
internal class CountNounsByLevel(private val model: QuizViewModel) {
    /**
     * Same level arguments as NounPageByLevel, so count and page describe one filter.
     */
    suspend operator fun invoke(): Int =
        model.wordDao.totalCountByLevel(
            model.lvlAll, model.lvlList, model.lvlEmpty,
        )
}
