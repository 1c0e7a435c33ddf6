package com.example.verbtrainer

private class SkipLexLearningUpsert(
    private val item: QuizViewModel.LexLearningItem,
    private val model: QuizViewModel,
) {
    suspend operator fun invoke() {
        // Upsert means skipping a word that is already hidden updates its row and resets hiddenAt.
        model.hiddenDao.upsert(
            HiddenWordEntity(
                cardType = item.cardType,
                verb = item.word,
                reading = item.reading,
                translationRu = item.translationRu,
                translationEn = item.translationEn,
                level = item.level,
                hiddenAt = System.currentTimeMillis(),
            )
        )
    }
}
