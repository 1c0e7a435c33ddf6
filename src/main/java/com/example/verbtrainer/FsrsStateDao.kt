/*
 * Room DAO that reads one FSRS state row by item type, key and detail; an insert that conflicts
 * with an existing row replaces that row.
 */
package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FsrsStateDao {
    @Query("SELECT * FROM fsrs_state WHERE itemType = :type AND itemKey = :key AND detail = :detail")
    suspend fun get(type: String, key: String, detail: String): FsrsStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: FsrsStateEntity)

}
