/*
 * Turns a per-example content-type function into the index-based form a lazy list uses.
 */
package com.example.verbtrainer

class ParticlePairContentType(
    private val contentType: (ParticlePairExample) -> Any?,
    private val items: List<ParticlePairExample>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
