package com.example.verbtrainer

// A particle has one or more functions, each with a short gloss and one example.
data class ParticleFunction(val ru: String, val en: String,
                             val jp: String, val jpRu: String, val jpEn: String) {
    // jp may carry ruby markup; the plain form has it stripped
    val plain: String get() = MorphAnalyzer.stripRuby(jp)
}
