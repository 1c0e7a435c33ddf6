package com.example.verbtrainer

/** Затем по рангу уровня [WordEntity.level]. */
private class BuildEntriesThenByLevelRank(
    private val base: Comparator<Pair<WordEntity, String?>>,
) : Comparator<Pair<WordEntity, String?>> {
    /**
     * Breaks ties left by base by the level rank, smallest first, so a level ranked 0 precedes one
     * ranked 2.
     */
    override fun compare(x: Pair<WordEntity, String?>, y: Pair<WordEntity, String?>): Int {
        val c = base.compare(x, y)
        if (c != 0) return c
        return compareValues(buildEntriesLvRank(x.first.level), buildEntriesLvRank(y.first.level))
    }
}
