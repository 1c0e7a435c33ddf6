/*
 * Draws the favorite at a lazy list index as a FavoriteRow bound to the view model.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class FavoriteItemContent(
        private val items: List<FavoriteEntity>,
        private val vm: QuizViewModel
      ) {
        @Composable
        operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items.
            FavoriteRow(vm, items[index])
        }
}
