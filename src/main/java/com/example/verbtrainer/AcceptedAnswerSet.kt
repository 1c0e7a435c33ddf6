/*
 * Checks a given meaning against a key's stored variants, picking the Russian or English list by
 * flag.
 */
package com.example.verbtrainer

class AcceptedAnswerSet(private val items: Map<AcceptedAnswerKey, AcceptedAnswerVariants>) {
    /**
     * Unknown keys give an empty list, so matches and near return false.
     */
    fun variants(key: AcceptedAnswerKey, ru: Boolean): List<String> = items[key]?.let { if (ru) it.ru else it.en } ?: emptyList()

    fun matches(key: AcceptedAnswerKey, ru: Boolean, given: String): Boolean {
        val normalized = AnswerCheck.normalizeMeaning(given)
        // Input that normalizes to empty never matches, even against an empty variant.
        return normalized.isNotEmpty() && variants(key, ru).any {
            AnswerCheck.normalizeMeaning(it) == normalized
        }
    }

    fun near(key: AcceptedAnswerKey, ru: Boolean, given: String): Boolean =
        variants(key, ru).any { AnswerCheck.meaningNear(it, given, 2, key.word) }
}
