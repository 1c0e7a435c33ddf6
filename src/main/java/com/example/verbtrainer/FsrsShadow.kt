package com.example.verbtrainer

import java.time.Instant
import java.time.ZoneId

/**
 * Accumulate FSRS shadow state from every graded answer. Never affects scheduling; every
 * failure is non-fatal and yields -1. [outcome]: 1 = correct (counts as Good), anything
 * else = Again.
 *
 * Without a stored state, a known interval ([ivlBefore] with [lastSeen]) seeds one;
 * otherwise the answer starts from [Fsrs.initial].
 *
 * Returns the predicted retrievability right before this answer, or -1 when there is none
 * (first contact or a same-day repeat).
 */
object FsrsShadow {

    suspend fun observe(
        dao: FsrsStateDao,
        type: String,
        key: String,
        detail: String,
        outcome: Int,
        ivlBefore: Int,
        lastSeen: Long,
        now: Long,
    ): Double = runCatching {
        // Only lexeme cards keep a separate state per detail.
        val detailKey = if (type.startsWith("lex:")) detail else ""
        // This path only ever produces Again or Good, so Hard and Easy are never used here.
        val g = if (outcome == 1) Fsrs.GOOD else Fsrs.AGAIN
        val stored = dao.get(type, key, detailKey)
        val (prior, lastReview) = when {
            stored != null -> Fsrs.State(stored.stability, stored.difficulty) to stored.lastReview
            // A seed needs both a positive interval and a known last-seen time.
            ivlBefore > 0 && lastSeen > 0L -> Fsrs.fromInterval(ivlBefore) to lastSeen
            else -> null to 0L
        }
        val measuredR: Double
        val state: Fsrs.State
        if (prior == null) {
            state = Fsrs.initial(g)
            measuredR = -1.0
        } else {
            // The elapsed time is in fractional days, so 36 hours gives 1.5. A clock that went
            // backwards counts as 0.
            val days = ((now - lastReview).coerceAtLeast(0L)) / 86_400_000.0
            // This compares calendar days in the device zone, so reviews at 23:50 and 00:10 count
            // as different days.
            val same = dayOf(now) == dayOf(lastReview)
            measuredR = if (!same) {
                Fsrs.retrievability(days, prior.stability)
            } else -1.0
            state = Fsrs.next(prior, days, same, g)
        }
        // The stored lastReview becomes now, so the next answer measures elapsed time from this
        // one.
        dao.upsert(FsrsStateEntity(type, key, detailKey, state.stability, state.difficulty, now))
        measuredR
    }.getOrDefault(-1.0)

    private fun dayOf(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay()
}
