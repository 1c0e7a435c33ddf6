/*
 * Holds one grammar table row: formula, optional examples, notes, and raw example text.
 */
package com.example.verbtrainer

data class GrammarRow(
    val formulaEn: String,
    val formulaRu: String,
    val examples: List<GrammarExample> = emptyList(),
    val noteEn: String? = null,
    val noteRu: String? = null,
    val exRawEn: String? = null,
    val exRawRu: String? = null
)
