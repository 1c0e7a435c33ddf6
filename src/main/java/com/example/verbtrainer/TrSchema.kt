package com.example.verbtrainer

// ── Grammar schemas ─────────────────────────────────────────────
// A grammar schema: a rule with Russian and English wording plus one
// example per side of the pair.
data class TrSchema(
    val vi: String,
    val vt: String,
    val ruleRu: String,
    val ruleEn: String,
    val exVi: TrExample,
    val exVt: TrExample,
    // Remarks on the pair in Russian and English; "" = no remark.
    val noteRu: String = "",
    val noteEn: String = "",
    // Word pairs the schema operates on; empty = none listed.
    val pairs: List<Pair<String, String>> = emptyList(),
    // Schema id; "" = none.
    val id: String = ""
)
