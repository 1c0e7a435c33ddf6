/*
 * Holds a quiz score and total for each section, and converts them to and from JSON, where each
 * section maps to a [score, total] array. The sums, plus and toJson go only over SECTIONS, so they
 * ignore entries under any other key. fromText falls back to EMPTY on null, blank or unparsable
 * text.
 */
package com.example.verbtrainer

import org.json.JSONArray
import org.json.JSONObject

data class QuizCounters(
    /** section -> (score, total). */
    val bySection: Map<String, Pair<Int, Int>> = emptyMap()
) {
    fun score(sec: String) = bySection[sec]?.first ?: 0
    fun total(sec: String) = bySection[sec]?.second ?: 0
    val score: Int get() = SECTIONS.sumOf { score(it) }
    val total: Int get() = SECTIONS.sumOf { total(it) }

    /**
     * Adds section by section: for example, quiz (3,5) plus quiz (2,4) gives (5,9). The result
     * holds an entry for every section, including zeroed ones.
     */
    operator fun plus(o: QuizCounters): QuizCounters =
        QuizCounters(SECTIONS.associateWith { s -> score(s) + o.score(s) to (total(s) + o.total(s)) })

    /**
     * Skips sections whose score and total are both zero, so EMPTY serializes to an empty object.
     */
    fun toJson(): JSONObject = JSONObject().also { j ->
        SECTIONS.forEach { s ->
            if (score(s) != 0 || total(s) != 0)
                j.put(s, JSONArray().put(score(s)).put(total(s)))
        }
    }

    companion object {
        const val CONJ = "quiz"
        const val LEX = "lex"
        const val CTR = "ctr"
        const val GRAM = "gram"
        const val TRP = "trp"
        val SECTIONS = listOf(CONJ, LEX, CTR, GRAM, TRP)
        val EMPTY = QuizCounters()

        fun of(vararg pairs: Pair<String, Pair<Int, Int>>) = QuizCounters(pairs.toMap())

        fun fromJson(o: JSONObject?): QuizCounters {
            if (o == null) return EMPTY
            // A section with no array is dropped, and a missing element in a present array reads
            // as 0.
            return QuizCounters(SECTIONS.mapNotNull { s ->
                o.optJSONArray(s)?.let { a -> s to (a.optInt(0, 0) to a.optInt(1, 0)) }
            }.toMap())
        }

        fun fromText(text: String?): QuizCounters =
            if (text.isNullOrBlank()) EMPTY
            else runCatching { fromJson(JSONObject(text)) }.getOrDefault(EMPTY)
    }
}
