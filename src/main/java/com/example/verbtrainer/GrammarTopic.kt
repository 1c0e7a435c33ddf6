/*
 * Holds one bilingual grammar topic with its rows and optional notes.
 */
package com.example.verbtrainer

data class GrammarTopic(
    val titleEn: String,
    val titleRu: String,
    val rows: List<GrammarRow>,
    val noteEn: String? = null,
    val noteRu: String? = null
)
