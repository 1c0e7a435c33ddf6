package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lists the first page of words for the current level filter, then fetches
 *  the total count for that filter. A page is dropped when a newer browse
 *  has started in the meantime. */
internal class FilterNounsByLevel(
    private val gen: Int,
    private val model: QuizViewModel,
) {
    suspend operator fun invoke() {
        val res = withContext(Dispatchers.IO) {
            NounPageByLevel(model).invoke()
        }.map { it.toNoun() }
        // A newer browse bumps nounBrowseGen; this stale page must not replace its results.
        if (gen != model.nounBrowseGen) return
        model.nounResults = res
        model.nounBrowseOffset = res.size
        // A short page means no rows remain; a full page leaves loading open.
        model.nounBrowseEnd = res.size < model.BROWSE_PAGE
        val total = withContext(Dispatchers.IO) {
            CountNounsByLevel(model).invoke()
        }
        model.dictLevelCount = total
    }
}
