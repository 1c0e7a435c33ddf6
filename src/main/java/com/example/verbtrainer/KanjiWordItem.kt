/*
 * Draws the word row at index i by its kind; verb, adjective and noun rows get a callback that
 * opens their card in vm, and kanji rows draw nothing.
 */
package com.example.verbtrainer

import androidx.compose.runtime.Composable

@Composable
fun KanjiWordItem(items: List<KanjiWordRow>, i: Int, vm: QuizViewModel) {
    when (val item = items[i].item) {
        is WordItem.Verb  -> VerbListItem(item.e, { vm.openVerbCard(item.e) })
        is WordItem.Adj   -> AdjListItem(item.e, { vm.openAdjectiveCard(item.e) })
        is WordItem.Noun  -> NounListItem(item.e, { vm.openNounCard(item.e) })
        is WordItem.Kanji -> { }
    }
}
