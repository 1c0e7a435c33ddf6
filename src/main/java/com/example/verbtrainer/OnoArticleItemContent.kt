/*
 * Renders one sense of an entry as a lazy-list item: the sense at index i becomes a titled
 * OnoCGroup whose body is drawn by OnoCGroupContent.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class OnoArticleItemContent(
    private val items: List<OnoSense>,
    private val entry: OnoEntry,
    private val vm: QuizViewModel,
    private val ru: Boolean
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val sense = items[i]
        // The title depends on the entry's total sense count, not on items; otherwise index 0 is
        // titled "Meaning 1".
        OnoCGroup(
            title = if (entry.senses.size == 1) tr("Meaning and usage", "Значение и употребление")
            else "${tr("Meaning", "Значение")} ${i + 1}",
            content = { OnoCGroupContent(sense, vm, ru, entry)(this) },
        )
    }
}
