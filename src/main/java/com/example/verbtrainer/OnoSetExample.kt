package com.example.verbtrainer

/** One example sentence in a set, with the target member's form and per-language comments. */
data class OnoSetExample(
    val jp: String,        // sentence with the target's actual surface form inline
    val which: String,     // exact surface form within `jp` (e.g. "のろのろ")
    val jpRu: String,      // short comment, Russian UI
    val jpEn: String,      // short comment, English UI
    val whyRu: String,
    val whyEn: String,
)
