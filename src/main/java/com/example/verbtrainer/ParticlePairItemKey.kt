/*
 * Maps a lazy-list index to the key of that pair example.
 */
package com.example.verbtrainer

class ParticlePairItemKey(
    private val key: (ParticlePairExample) -> Any,
    private val items: List<ParticlePairExample>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
