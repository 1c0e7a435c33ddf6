/*
 * Fetches the next page of noun browse rows on the IO dispatcher, converts them to nouns and
 * appends them to nounResults, advancing nounBrowseOffset by the count. The gen argument must
 * still equal nounBrowseGen when the page arrives, or the page is dropped.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun QuizViewModel.loadMoreNounBrowseResults(
    gen: Int,
    levelMode: Boolean,
    offset: Int,
    tokens: List<String>?
) {
    val raws = withContext(Dispatchers.IO) {
        loadNounBrowsePage(this@loadMoreNounBrowseResults, levelMode, offset, tokens)
    }
    val more = raws.map { it.toNoun() }
    if (gen != nounBrowseGen) return  // a newer browse started — drop this page
    if (more.isNotEmpty()) {
        nounResults = nounResults + more
        nounBrowseOffset += more.size
    }
    // A page shorter than BROWSE_PAGE ends browsing, including an empty page: with BROWSE_PAGE 20
    // and 7 rows, nounBrowseEnd becomes true.
    if (more.size < BROWSE_PAGE) nounBrowseEnd = true
}

private suspend fun loadNounBrowsePage(
    model: QuizViewModel,
    levelMode: Boolean,
    offset: Int,
    tokens: List<String>?
): List<WordEntity> {
    // In non-level mode tokens must be non-null, or the !! throws.
    return if (levelMode) model.wordDao.browseByLevel(
        model.browseSeed, model.lvlAll, model.lvlList, model.lvlEmpty, model.BROWSE_PAGE, offset
    ) else model.wordDao.browseByPos(
        tokens!!, model.nounBrowseAnyTag, model.browseSeed, model.lvlAll, model.lvlList,
        model.lvlEmpty, model.BROWSE_PAGE, offset
    )
}
