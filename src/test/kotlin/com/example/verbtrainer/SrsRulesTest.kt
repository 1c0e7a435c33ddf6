/*
 * Runs answers through SrsEngine.apply and Fsrs without Android. Each call takes a WordStatEntity,
 * whether the answer was right, a direction or null, a flag and the time, and returns the new
 * entity with a lapse flag. A direction moves only its own reps, interval and due time. A null
 * direction follows the SM-2 intervals in intervalDays.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The review scheduling rules that every quiz answer goes through. */
class SrsRulesTest {
    /**
     * A fixed clock in milliseconds, so due times are exact sums.
     */
    private val now = 1_700_000_000_000L
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    @Test
    fun correctAnswerTakesTheLearningStepOnItsOwnTrackOnly() {
        val (s, lapsed) = SrsEngine.apply(WordStatEntity(itemType = "verb", itemKey = "taberu"), true, LexDirection.RU_TO_JP, false, now)
        assertEquals(false, lapsed)
        assertEquals(1, s.repsRu)
        assertEquals(0, s.repsJp)
        assertEquals(WordStatEntity.LEARNING_STEPS[0], s.ivlRu)
        // Due equals now plus the first learning step in days, e.g. a 1-day step gives now +
        // 86,400,000.
        assertEquals(now + WordStatEntity.LEARNING_STEPS[0] * day, s.dueRu)
        assertEquals(1, s.timesShown)
    }

    @Test
    fun missLapsesOneDayAndEaseStopsAtItsFloor() {
        val prev = WordStatEntity(itemType = "verb", itemKey = "taberu", easeFactor = 1.4, repsJp = 2, repetitions = 3)
        // A miss on the JP track lowers repsJp and repetitions by one each.
        val (s, lapsed) = SrsEngine.apply(prev, false, LexDirection.JP_TO_RU, false, now)
        assertTrue(lapsed)
        assertEquals(1, s.repsJp)
        assertEquals(2, s.repetitions)
        // Ease starts at 1.4 and ends at 1.3, not lower.
        assertEquals(1.3, s.easeFactor, 1e-9)
        assertEquals(now + day, s.dueJp)
    }

    @Test
    fun untrackedAnswerFollowsTheSm2Ladder() {
        var s = WordStatEntity(itemType = "verb", itemKey = "taberu")
        // Three right answers in a row; each result feeds the next call.
        val steps = (1..3).map { s = SrsEngine.apply(s, true, null, false, now).first; s.intervalDays }
        // The third interval is 6 × 2.8 = 16.8, rounded to 17.
        assertEquals(listOf(1, 6, Math.round(6 * 2.8).toInt()), steps)
    }

    @Test
    fun fsrsIntervalMeetsTheRetentionTarget() {
        val st = Fsrs.next(Fsrs.initial(Fsrs.GOOD), 3.0, false, Fsrs.GOOD)
        // Retrievability at intervalFor's interval is 0.9 (within 1e-9).
        assertEquals(0.9, Fsrs.retrievability(Fsrs.intervalFor(st.stability), st.stability), 1e-9)
        assertTrue(st.stability > Fsrs.initial(Fsrs.GOOD).stability)
        assertTrue(Fsrs.next(st, 3.0, false, Fsrs.AGAIN).stability < st.stability)
    }
}
