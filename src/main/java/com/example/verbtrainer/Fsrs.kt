package com.example.verbtrainer

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.pow

/**
 * Pure FSRS memory-model math using the default parameter set [DEFAULT_W]. The retention
 * target is a caller policy choice, not part of the model — pass [retention] to [intervalFor].
 */
object Fsrs {

    /**
     * These are getters, not stored values, because DEFAULT_W is initialized later in this object
     * and a stored copy would read it before it is set.
     */
    private val w get() = DEFAULT_W
    private val decay get() = -w[20]
    /**
     * This makes retrievability(s, s) = 0.9, so stability is the number of days until expected
     * recall falls to 90%.
     */
    private val factor get() = 0.9.pow(1.0 / decay) - 1.0

    /** P(recall after [days] | stability [s]). */
    fun retrievability(days: Double, s: Double): Double =
        (1.0 + factor * max(days, 0.0) / s).pow(decay)

    private fun clampD(d: Double) = d.coerceIn(1.0, 10.0)
    private fun clampS(s: Double) = s.coerceIn(S_MIN, S_MAX)

    /**
     * Grade 1 gives exactly w[4], since exp(0) − 1 cancels out. Higher grades lower the result,
     * down to the clamp at 1.
     */
    private fun initD(g: Int) = clampD(w[4] - exp(w[5] * (g - 1)) + 1.0)

    /** Mean-reversion towards the initial difficulty of grade 4. */
    private fun nextD(d: Double, g: Int): Double {
        // Grade 3 leaves d unchanged, grades 1 and 2 raise it and grade 4 lowers it. The (10 −
        // d)/9 factor shrinks each step as d nears 10.
        val delta = -w[6] * (g - 3)
        val nd = d + delta * (10.0 - d) / 9.0
        return clampD(w[7] * initD(4) + (1.0 - w[7]) * nd)
    }

    /** Memory state of one card: stability in days and difficulty in 1..10. */
    data class State(val stability: Double, val difficulty: Double)

    /** First contact: the initial stability for grade [g] and its initial difficulty. */
    fun initial(g: Int) = State(clampS(w[g - 1]), initD(g))

    /** Cold start from our scheduler's current interval: stability ≈ interval (at least one
     * day) at default difficulty. */
    fun fromInterval(intervalDays: Int) = State(clampS(max(intervalDays, 1).toDouble()), 5.0)

    /**
     * One review after [days] elapsed days since the last one. With [sameDay] the short-term
     * step S_new = S·exp(w17·(G−3+w18))·S^(−w19) is used (never below S for a success);
     * otherwise the lapse formula for grade 1 or the recall growth formula for the others.
     * Difficulty is updated by [nextD].
     */
    fun next(st: State, days: Double, sameDay: Boolean, g: Int): State {
        val s = st.stability
        val d = st.difficulty
        val sNew: Double = if (sameDay) {
            val raw = exp(w[17] * (g - 3 + w[18])) * s.pow(-w[19])
            // A same-day success never shrinks stability, while a failure may.
            val inc = if (g >= GOOD) max(raw, 1.0) else raw
            s * inc
        } else {
            val r = retrievability(days, s)
            if (g == 1) {
                // Forget: post-lapse stability, capped at old-S/exp(w17·w18).
                minOf(
                    w[11] * d.pow(-w[12]) * ((s + 1.0).pow(w[13]) - 1.0) * exp(w[14] * (1.0 - r)),
                    s / exp(w[17] * w[18]),
                )
            } else {
                // The Hard and Easy multipliers scale only the growth term, not the existing
                // stability.
                val hard = if (g == 2) w[15] else 1.0
                val easy = if (g == 4) w[16] else 1.0
                s * (1.0 + exp(w[8]) * (11.0 - d) * s.pow(-w[9]) * (exp(w[10] * (1.0 - r)) - 1.0) * hard * easy)
            }
        }
        /**
         * Clamping keeps stability positive, so retrievability and intervalFor never divide by
         * zero.
         */
        return State(clampS(sNew), nextD(d, g))
    }

    /** Solve retrievability(days, s) = retention (so expected recall at serve = retention). */
    fun intervalFor(s: Double, retention: Double = 0.9): Double =
        (s / factor) * (retention.pow(1.0 / decay) - 1.0)

    /**
     * Grades run from 1 to 4, and initial(g) reads w[g − 1], so g outside that range throws.
     */
    const val AGAIN = 1
    const val GOOD = 3
    private const val S_MIN = 0.001
    private const val S_MAX = 36500.0        // 100 years

    // Default model parameters.
    val DEFAULT_W = doubleArrayOf(
        0.212, 1.2931, 2.3065, 8.2956, 6.4133, 0.8334, 3.0194, 0.001, 1.8722,
        0.1666, 0.796, 1.4835, 0.0614, 0.2629, 1.6483, 0.6014, 1.8729,
        0.5425, 0.0912, 0.0658, 0.1542,
    )
}
