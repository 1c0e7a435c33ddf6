package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Rows are keyed by lessonId. upsert uses REPLACE, which overwrites the whole row, so callers must
 * pass every field, not only the changed ones.
 */
@Dao
interface GrammarStatDao {

    /* ---------- CRUD ---------- */

    @Query("SELECT * FROM grammar_stats WHERE lessonId = :lessonId")
    suspend fun get(lessonId: String): GrammarStatEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(stat: GrammarStatEntity)

    @Query("SELECT * FROM grammar_stats")
    suspend fun getAll(): List<GrammarStatEntity>

    /* ---------- forecast ---------- */

    /**
     * Cards whose next review is at or before [now], restricted to the current filter scope.
     */
    @Query("""
        SELECT COUNT(*) FROM grammar_stats
        WHERE lessonId IN (:lessonIds)
          AND dueDate > 0 AND dueDate <= :now
    """)
    /**
     * The dueDate > 0 check skips rows that were never scheduled, because their default dueDate is
     * 0.
     */
    suspend fun countDue(now: Long, lessonIds: List<String>): Int

    /**
     * Dated due forecast: SQL does the day-bucketing, returning one
     * (dayOffset, cnt) pair per day that has at least one card due.
     *
     * dayOffset values < 0 mean "overdue" (the card should have been reviewed
     * already); 0 = today, 1 = tomorrow, etc. up to [until].
     */
    @Query("""
        SELECT CAST(
                 ((dueDate - :dayStart) / 86400000)
               AS INTEGER) AS dayOffset,
               COUNT(*)     AS cnt
        FROM grammar_stats
        WHERE lessonId IN (:lessonIds)
          AND dueDate > 0
          AND dueDate <= :until
        GROUP BY dayOffset
        ORDER BY dayOffset ASC
    """)
    /**
     * 86400000 ms is one day, and the integer cast truncates toward zero. With dueDate = dayStart
     * + 90000000, dayOffset is 1. A card due less than a full day before dayStart still lands in
     * bucket 0, not -1.
     */
    suspend fun dueForecast(
        dayStart: Long,
        until: Long,
        lessonIds: List<String>,
    ): List<DayCount>

    /* ---------- heatmap ---------- */

    /** All stats for a set of lesson IDs. */
    @Query("SELECT * FROM grammar_stats WHERE lessonId IN (:lessonIds)")
    suspend fun getForLessons(lessonIds: List<String>): List<GrammarStatEntity>

    /* ---------- exam ---------- */

    /**
     * Cards shown at least [minShown] times, lowest accuracy first,
     * at most [limit] of them.
     */
    @Query("""
        SELECT * FROM grammar_stats
        WHERE timesShown >= :minShown
        ORDER BY (CAST(timesCorrect AS REAL) / timesShown) ASC
        LIMIT :limit
    """)
    /**
     * The REAL cast keeps the fraction: 3 correct out of 4 sorts as 0.75 rather than 0.
     */
    suspend fun worstAccuracy(minShown: Int, limit: Int): List<GrammarStatEntity>

    /* ---------- level progress ---------- */

    /** Total times any card has been answered correctly. */
    @Query("SELECT SUM(timesCorrect) FROM grammar_stats")
    suspend fun sumCorrect(): Int

    @Query("SELECT SUM(timesShown) FROM grammar_stats")
    suspend fun sumShown(): Int

    /** Cards with at least [reps] consecutive correct reviews. */
    @Query("SELECT COUNT(*) FROM grammar_stats WHERE repetitions >= :reps")
    suspend fun countLearned(reps: Int): Int
}
