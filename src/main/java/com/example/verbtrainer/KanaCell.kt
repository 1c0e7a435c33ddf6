/*
 * Holds one kana chart cell: hiragana, its katakana form and romaji reading.
 */
package com.example.verbtrainer

data class KanaCell(val hira: String, val kata: String, val romaji: String)
