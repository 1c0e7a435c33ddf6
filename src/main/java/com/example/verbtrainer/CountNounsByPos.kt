package com.example.verbtrainer

/** Total count of words matching the current POS and level filter. */
internal class CountNounsByPos(
    private val model: QuizViewModel,
    private val tokens: List<String>,
    private val anyTag: String,
) {
    /**
     * Takes the same tokens, anyTag and level arguments as NounPageByPos.
     */
    suspend operator fun invoke(): Int =
        model.wordDao.countByPos(
            tokens, anyTag, model.lvlAll, model.lvlList, model.lvlEmpty,
        )
}
