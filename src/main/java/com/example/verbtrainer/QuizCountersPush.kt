package com.example.verbtrainer

import org.json.JSONObject

data class QuizCountersPush(
    val deviceId: String,
    val counters: QuizCounters,
    val resetAt: Map<String, Long>
) {
    /**
     * Counters skip zero sections. resetAt is written as a flat section-to-number object.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("deviceId", deviceId)
        .put("counters", counters.toJson())
        .put("resetAt", JSONObject().also { r ->
            resetAt.forEach { (k, v) -> r.put(k, v) }
        })
}
