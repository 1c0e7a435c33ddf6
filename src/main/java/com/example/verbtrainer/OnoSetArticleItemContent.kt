/*
 * Renders one example of a set as a lazy-list item: a clickable group titled with the example's
 * which word, holding the Japanese example and an explanation, both in Russian or English as ru
 * selects.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class OnoSetArticleItemContent(
    private val items: List<OnoSetExample>,
    private val onOpenWord: (String) -> Unit,
    private val vm: QuizViewModel,
    private val ru: Boolean
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val example = items[i]
        // Tapping the group passes that same which string to onOpenWord.
        OnoCGroup(example.which, onClick = { onOpenWord(example.which) }) {
            OnoCExample(vm, example.jp, if (ru) example.jpRu else example.jpEn, example.which)
            Box(Modifier.padding(horizontal = 10.dp, vertical = 7.dp)) {
                OnoCText(if (ru) example.whyRu else example.whyEn)
            }
        }
    }
}
