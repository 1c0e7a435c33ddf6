/*
 * Supplies the body of each lazy dialog list row by index, choosing the bubble style by which side
 * spoke.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class DialogPaneItemContent(
    private val items: List<Any?>,
    private val paneMine: Boolean,
    private val vm: QuizViewModel,
    private val settings: TrSettings,
    private val onRetry: (DUtt) -> Unit,
    private val onBack: (DUtt) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item is not a DUtt.
        val utt = items[i] as DUtt
        // With paneMine true, mine=true utterances show as OwnBubble and mine=false ones as
        // TrBubble.
        if (utt.mine == paneMine) OwnBubble(utt)
        else TrBubble(vm, settings, utt, onRetry, onBack)
    }
}
