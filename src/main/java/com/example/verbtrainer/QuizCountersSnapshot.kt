/*
 * Holds quiz counters per device and a resetAt value per section, as read from JSON. others sums
 * the counters of every device except the given one. fromJson keeps only positive resetAt values
 * for known sections, so resetAt(sec) returns 0 for all other sections.
 */
package com.example.verbtrainer

import org.json.JSONObject

data class QuizCountersSnapshot(
    val devices: Map<String, QuizCounters> = emptyMap(),
    /** section -> resetAt; 0 = зоны нет. */
    val resetAt: Map<String, Long> = emptyMap()
) {
    /** Сумма по всем устройствам кроме [myDeviceId]. */
    fun others(myDeviceId: String): QuizCounters =
        devices.filterKeys { it != myDeviceId }.values
            .fold(QuizCounters.EMPTY) { acc, c -> acc + c }

    fun resetAt(sec: String): Long = resetAt[sec] ?: 0L

    companion object {
        val EMPTY = QuizCountersSnapshot()

        fun fromJson(o: JSONObject?): QuizCountersSnapshot {
            if (o == null) return EMPTY
            val dev = o.optJSONObject("devices") ?: JSONObject()
            // A device whose value is not a JSON object gets EMPTY counters.
            val devices = dev.keys().asSequence().associateWith { id ->
                QuizCounters.fromJson(dev.optJSONObject(id))
            }
            val ra = o.optJSONObject("resetAt")
            val resetAt = QuizCounters.SECTIONS.mapNotNull { s ->
                val v = ra?.optLong(s, 0L) ?: 0L
                if (v > 0) s to v else null
            }.toMap()
            return QuizCountersSnapshot(devices, resetAt)
        }
    }
}
