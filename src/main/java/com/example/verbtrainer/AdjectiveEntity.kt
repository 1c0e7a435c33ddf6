/*
 * Holds one adjective's dictionary record, which AdjectiveConjugation wraps and labels い or な by
 * passing its type to isIAdjType; example fields may be null.
 */
package com.example.verbtrainer

data class AdjectiveEntity(
    val id: Int = 0,
    val kanji: String,
    val reading: String,
    val type: String,
    val jlptLevel: String,
    val translationRu: String,
    val translationEn: String,
    val exampleSentence: String? = null,
    val exampleTranslationRu: String? = null,
    val exampleTranslationEn: String? = null,
    val exampleFuri: String? = null,
    val pitchAccent: String = "",
    val freqRank: Int = 0
)
