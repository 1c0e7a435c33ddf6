/*
 * Bundles a kanji character with its nullable entity; every other field defaults to empty or null,
 * so only char and entity are required.
 */
package com.example.verbtrainer

data class KanjiCardData(
    val char: String,
    val entity: KanjiEntity?,
    val words: List<KanjiWordRow> = emptyList(),
    val totalWords: Int = 0,
    val meta: KanjiMeta? = null,
    val parts: List<String> = emptyList(),
    val partsInfo: Map<String, KanjiPartInfo> = emptyMap(),
    val variant: KanjiPartInfo? = null
)
