/*
 * Bundles a WordItem with the integers rank, len and meaningIdx.
 */
package com.example.verbtrainer

data class DictSortKey(
    val item: WordItem,
    val rank: Int,
    val len: Int,
    val meaningIdx: Int
)
