/*
 * Draws one history row by index, giving it pick and delete actions bound to that row's item.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TrHistoryItemContent(
    private val items: List<Any?>,
    private val onPick: (TrHistItem) -> Unit,
    private val onDelete: (TrHistItem) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i] as TrHistItem
        // Each row drawn here passes checked as false.
        TrHistRow(item, checked = false, { onPick(item) }, { onDelete(item) })
    }
}
