package com.example.verbtrainer

/**
 * Breaks ties left by base so that entries with a non-blank translation in the chosen language
 * come first, using translationRu when ru is true and translationEn otherwise.
 */
private class BuildEntriesThenByTranslation(
    private val base: Comparator<Pair<WordEntity, String?>>,
    private val ru: Boolean,
) : Comparator<Pair<WordEntity, String?>> {
    override fun compare(x: Pair<WordEntity, String?>, y: Pair<WordEntity, String?>): Int {
        val c = base.compare(x, y)
        if (c != 0) return c
        return compareValues(
            if ((if (ru) x.first.translationRu else x.first.translationEn).isNotBlank()) 0 else 1,
            if ((if (ru) y.first.translationRu else y.first.translationEn).isNotBlank()) 0 else 1,
        )
    }
}
