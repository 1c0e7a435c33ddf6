/*
 * Holds one example sentence for a compared particle pair.
 */
package com.example.verbtrainer

data class ParticlePairExample(val jp: String, val which: String,
                                val jpRu: String, val jpEn: String,
                                val whyRu: String, val whyEn: String) {
    /**
     * Getter only: recomputed from jp on each read.
     */
    val plain: String get() = MorphAnalyzer.stripRuby(jp)
}
