package com.example.verbtrainer

/** First page of words matching the current POS and level filter. */
internal class NounPageByPos(
    private val model: QuizViewModel,
    private val tokens: List<String>,
    private val anyTag: String,
) {
    /**
     * Always offset 0; the caller stores the returned size as the next offset.
     */
    suspend operator fun invoke(): List<WordEntity> =
        model.wordDao.browseByPos(
            tokens, anyTag, model.browseSeed,
            model.lvlAll, model.lvlList, model.lvlEmpty,
            model.BROWSE_PAGE, 0, // first page
        )
}
