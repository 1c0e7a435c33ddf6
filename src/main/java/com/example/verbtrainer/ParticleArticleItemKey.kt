/*
 * Looks up the particle function at an index and passes both to key.
 */
package com.example.verbtrainer

class ParticleArticleItemKey(
    private val key: (Int, ParticleFunction) -> Any,
    private val items: List<ParticleFunction>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
