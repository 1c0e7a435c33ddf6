package com.example.verbtrainer

/**
 * A semantic word set: ONO words that share one meaning, with examples showing the differences.
 */
data class OnoSet(
    val words: List<String>,            // member headwords
    val ru: String,
    val en: String,
    val examples: List<OnoSetExample>,
) {
    /**
     * Recomputed on each read and order-sensitive: ["a","b"] gives "a/b", ["b","a"] gives "b/a".
     */
    val key: String get() = words.joinToString("/")
}
