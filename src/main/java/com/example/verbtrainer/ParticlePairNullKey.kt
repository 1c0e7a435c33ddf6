/*
 * Returns null for every pair example, whatever it contains.
 */
package com.example.verbtrainer

object ParticlePairNullKey : (ParticlePairExample) -> Any? {
    override fun invoke(item: ParticlePairExample): Any? = null
}
