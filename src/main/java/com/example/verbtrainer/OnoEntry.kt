package com.example.verbtrainer

/** A word with one or more meaning senses. */
data class OnoEntry(
    val w: String,                 // headword, e.g. "うきうき"
    val theme: String,
    val type: String,
    val form: String,
    val level: String,
    val shortRu: String,           // short Russian summary
    val shortEn: String,           // short English summary
    val senses: List<OnoSense>,
    val noteRu: String,
    val noteEn: String,
)
