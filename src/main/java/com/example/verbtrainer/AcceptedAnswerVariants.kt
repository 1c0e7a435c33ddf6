/*
 * Accepted answer strings for one key, kept as separate Russian and English lists.
 */
package com.example.verbtrainer

data class AcceptedAnswerVariants(val ru: List<String>, val en: List<String>)
