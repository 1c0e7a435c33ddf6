package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lists the first page of words whose POS matches the selected tokens, then
 *  fetches the total match count. A page is dropped when a newer browse has
 *  started in the meantime. */
internal class FilterNounsByPos(
    private val gen: Int,
    private val model: QuizViewModel,
    private val tokens: List<String>,
    private val anyTag: String,
) {
    suspend operator fun invoke() {
        val res = withContext(Dispatchers.IO) {
            NounPageByPos(model, tokens, anyTag).invoke()
        }.map { it.toNoun() }
        // If nounBrowseGen moved during the read, a newer browse owns the results.
        if (gen != model.nounBrowseGen) return
        model.nounResults = res
        model.nounBrowseOffset = res.size
        // Fewer rows than BROWSE_PAGE ends paging, e.g. 37 rows against a page of 50.
        model.nounBrowseEnd = res.size < model.BROWSE_PAGE
        val car = withContext(Dispatchers.IO) {
            CountNounsByPos(model, tokens, anyTag).invoke()
        }
        model.nounMatchCount = car
    }
}
