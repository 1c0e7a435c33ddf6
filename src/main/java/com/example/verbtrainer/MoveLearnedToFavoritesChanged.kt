/*
 * Marks a batch of lexical items as learned favourites and returns how many rows changed. Existing
 * favourites are loaded once and keyed by favKey. Each item then either updates a favourite that
 * is not yet learned, or inserts a new learned row built from lexRowFor.
 */
package com.example.verbtrainer

class MoveLearnedToFavoritesChanged(
    private val viewModel: QuizViewModel,
    private val items: List<Pair<String, String>>
) {
    suspend operator fun invoke(): Int {
        val all = viewModel.favDao.getAll()
        val existingMap = all.associateBy { viewModel.favKey(it.itemType, it.itemKey) }
        var changed = 0
        // All rows inserted in this batch share one timestamp.
        val ts = System.currentTimeMillis()
        for ((itemType, itemKey) in items) {
            // The type without the "lex:" prefix is used for the key and for the stored row, while
            // lexRowFor receives the original type.
            val rawType = itemType.removePrefix("lex:")
            if (!viewModel.isLexFavType(rawType)) continue
            val fav = existingMap[viewModel.favKey(rawType, itemKey)]
            if (fav != null) {
                // Favourites that are already learned are left unchanged and are not counted.
                if (!fav.learned) {
                    viewModel.favDao.updateStatus(rawType, itemKey, "learned")
                    viewModel.favDao.updateLearned(rawType, itemKey, true)
                    changed++
                }
            } else {
                // Items that have no lexical row are skipped and not counted.
                val row = viewModel.lexRowFor(itemType, itemKey) ?: continue
                viewModel.favDao.upsert(FavoriteEntity(
                    itemType = rawType, itemKey = itemKey,
                    reading = row.reading,
                    translationRu = row.translationRu, translationEn = row.translationEn,
                    jlptLevel = row.level, addedAt = ts,
                    status = "learned", learned = true
                ))
                changed++
            }
        }
        return changed
    }
}
