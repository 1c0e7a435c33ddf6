package com.example.verbtrainer

import org.json.JSONObject

data class QuizCountersPush(
    val deviceId: String,
    val counters: QuizCounters,
    val resetAt: Map<String, Long>,
    /** Server backup version this device's data is based on; the server refuses (409) a push from an older one. */
    val baseVersion: Int = 0,
    /** The push carries the whole backup, not a part of it. */
    val complete: Boolean = true,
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
