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

    /** Correct reviews after [since] with a gap of at least [minIvl], grouped per card and interval. */
    @Query("SELECT type, `key`, ivlJp AS ivl, prevIvl, MAX(daysSince) AS intervalDays FROM review_log " +
            "WHERE ts > :since AND result = 1 AND daysSince >= :minIvl " +
            "GROUP BY type, `key`, ivlJp")
    /**
     * SQLite takes prevIvl from the row with the largest daysSince in each group, and ts must be
     * strictly after since.
     */
    suspend fun retention(minIvl: Int, since: Long): List<RetentionRow>
}
