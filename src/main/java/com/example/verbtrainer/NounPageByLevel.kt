package com.example.verbtrainer

/** First page of words for the current level filter. */
internal class NounPageByLevel(private val model: QuizViewModel) {
    /**
     * Always offset 0; FilterNounsByLevel records the returned size as the next offset.
     */
    suspend operator fun invoke(): List<WordEntity> =
        model.wordDao.browseByLevel(
            model.browseSeed,
            model.lvlAll,
            model.lvlList,
            model.lvlEmpty,
            model.BROWSE_PAGE,
            0, // first page
        )
}
