/*
 * Maps one generic dictionary row onto the typed entity for its part of speech, and toWordItem
 * picks the mapping from the row's type string and wraps the result in the matching WordItem case.
 * For verbs, adjectives and nouns, blank example fields become null. Kanji carry no examples.
 */
package com.example.verbtrainer

/**
 * pos keeps the row's raw type, so a row that reaches here through the noun fallback of toWordItem
 * keeps its own type string.
 */
fun WordEntity.toNoun() = NounEntity(
    kanji = word, reading = reading, romaji = romaji, pos = type, jlptLevel = level,
    translationRu = translationRu, translationEn = translationEn,
    exampleSentence = exampleJp.ifBlank { null }, exampleTranslationRu = exampleRu.ifBlank { null }, exampleTranslationEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, freqRank = freqRank, subtype = subtype
)

/**
 * reading is taken as the onyomi and reading2 as the kunyomi. Romaji, pitch accent and frequency
 * rank are not carried over.
 */
fun WordEntity.toKanji() = KanjiEntity(
    kanji = word, onyomi = reading, kunyomi = reading2,
    meaningRu = translationRu, meaningEn = translationEn, jlptLevel = level
)

/**
 * The group is parsed from subtype, so "5" gives 5, and a blank or non-numeric subtype gives 0.
 */
fun WordEntity.toVerb() = VerbEntity(
    infinitive = word, reading = reading, romaji = romaji, group = subtype.toIntOrNull() ?: 0,
    jlptLevel = level, translationRu = translationRu, translationEn = translationEn,
    transitivity = extra, exampleSentence = exampleJp.ifBlank { null }, exampleTranslationRu = exampleRu.ifBlank { null }, exampleTranslationEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, pairWord = pairWord, freqRank = freqRank
)

/**
 * subtype becomes the adjective type that isIAdjType reads: "i" or "ix" for い-adjectives, anything
 * else な.
 */
fun WordEntity.toAdj() = AdjectiveEntity(
    kanji = word, reading = reading, type = subtype, jlptLevel = level,
    translationRu = translationRu, translationEn = translationEn,
    exampleSentence = exampleJp.ifBlank { null }, exampleTranslationRu = exampleRu.ifBlank { null }, exampleTranslationEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, freqRank = freqRank
)

/**
 * Any type other than these falls back to a noun.
 */
fun WordEntity.toWordItem(): WordItem = when (type) {
    "verb"  -> WordItem.Verb(toVerb())
    "adj"   -> WordItem.Adj(toAdj())
    "kanji" -> WordItem.Kanji(toKanji())
    else    -> WordItem.Noun(toNoun())
}
