/*
 * Records a learning item the user skipped as a hidden word row.
 */
package com.example.verbtrainer

/**
 * Maps the item's fields onto a HiddenWordEntity: cardType becomes itemType, word becomes itemKey,
 * and level becomes jlptLevel.
 */
internal class SkipLexLearningUpsert(
    private val item: QuizViewModel.LexLearningItem,
    private val model: QuizViewModel,
) {
    suspend operator fun invoke() {
        // Stamps hiddenAt with the current wall-clock time in milliseconds.
        model.hiddenDao.upsert(
            HiddenWordEntity(
                itemType = item.cardType,
                itemKey = item.word,
                reading = item.reading,
                translationRu = item.translationRu,
                translationEn = item.translationEn,
                jlptLevel = item.level,
                hiddenAt = System.currentTimeMillis(),
            )
        )
    }
}
