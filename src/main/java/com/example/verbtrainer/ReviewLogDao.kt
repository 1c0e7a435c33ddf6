package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ReviewLogDao {
    @Query("SELECT COUNT(*) FROM review_log")
    suspend fun count(): Int

    @Insert
    suspend fun insert(row: ReviewLogEntity)

    /** Graded reviews since [since] made at an interval of at least [minIvl], per item type. */
    @Query("""
        SELECT itemType, COUNT(*) AS n, SUM(CASE WHEN outcome = 1 THEN 1 ELSE 0 END) AS ok
        FROM review_log
        WHERE outcome >= 0 AND ivlBefore >= :minIvl AND at >= :since
        GROUP BY itemType
    """)
    /**
     * n counts graded reviews (outcome 0 or 1, skips left out) and ok the correct ones; at may
     * equal since.
     */
    suspend fun retention(minIvl: Int, since: Long): List<RetentionRow>
}
