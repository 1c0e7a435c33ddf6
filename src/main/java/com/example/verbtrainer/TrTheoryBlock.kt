package com.example.verbtrainer

/** A theory card: title, explanation, particle, what to remember, example pairs and a sample. */
internal data class TrTheoryBlock(
    val title: String,
    val what: String,
    val particle: String,
    val remember: String,
    val examples: List<Pair<String, String>>,
    val sample: String,
)
