package com.example.verbtrainer

/**
 * Russian and English texts from the CSV's second and third columns.
 */
data class KanjiMnemonic(val ru: String, val en: String)
