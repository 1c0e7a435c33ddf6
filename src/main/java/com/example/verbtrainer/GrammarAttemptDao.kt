/*
 * Room access to stored grammar attempts: insert rows, list the newest, count them, and prune or
 * clear the table.
 */
package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GrammarAttemptDao {
    @Insert
    suspend fun insert(attempt: GrammarAttemptEntity): Long

    /**
     * Keeps only the newest keep rows by time; a keep of 0 deletes every row.
     */
    @Query("DELETE FROM grammar_attempts WHERE id NOT IN (SELECT id FROM grammar_attempts ORDER BY at DESC LIMIT :keep)")
    suspend fun trim(keep: Int)

    @Query("SELECT * FROM grammar_attempts ORDER BY at DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<GrammarAttemptEntity>

    @Query("SELECT COUNT(*) FROM grammar_attempts")
    suspend fun count(): Int

    @Query("DELETE FROM grammar_attempts")
    suspend fun clearAll()
}
