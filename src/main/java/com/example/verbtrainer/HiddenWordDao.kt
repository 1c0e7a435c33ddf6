/*
 * Room data access for hidden items: rows keyed by item type and item key are upserted, looked up,
 * deleted singly or all at once, and listed newest-hidden first.
 */
package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface HiddenWordDao {
    /**
     * Hiding an item that is already hidden replaces its row, because the item type and item key
     * together form the primary key.
     */
    @Upsert
    suspend fun upsert(hidden: HiddenWordEntity)

    @Query("DELETE FROM hidden_words WHERE itemType = :type AND itemKey = :key")
    suspend fun delete(type: String, key: String)

    /**
     * Returns null when the item is not hidden.
     */
    @Query("SELECT * FROM hidden_words WHERE itemType = :type AND itemKey = :key")
    suspend fun get(type: String, key: String): HiddenWordEntity?

    @Query("SELECT * FROM hidden_words ORDER BY hiddenAt DESC")
    suspend fun getAll(): List<HiddenWordEntity>

    /** Restore every hidden word. */
    @Query("DELETE FROM hidden_words")
    suspend fun deleteAll()
}
