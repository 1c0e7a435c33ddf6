/*
 * Renders one phrasebook list entry: it casts the item at index i to Shown and passes its topic
 * and its subtopic/phrase pairs to PhraseTopicCard.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PhrasebookItemContent(
    private val items: List<*>,
    private val vm: QuizViewModel,
    private val ru: Boolean,
    private val pal: DictPalette?,
    private val searching: Boolean,
    private val nav: RefNavState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i] as Shown
        val t = s.topic
        PhraseTopicCard(
            vm = vm,
            topic = t,
            subs = s.subtopics.map { it.sub to it.phrases },
            ru = ru,
            pal = pal,
            open = searching || nav.phraseTopic == t.id,
            searching = searching,
            onSelect = remember(nav, t.id) { phraseTopicSelect(nav, t.id) },
            onToggle = remember(nav, t.id) { phraseTopicToggle(nav, t.id) },
            onSubSelect = remember(t.id, nav) { phraseSubSelect(t.id, nav) },
        )
    }
}
