/*
 * Room DAO for the favorites table. Each row is addressed by the (itemType, itemKey) pair, and
 * status, note and learned are changed by targeted UPDATEs rather than by rewriting the row.
 */
package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {
    /**
     * REPLACE on an existing (itemType, itemKey) overwrites the whole row, so the note and status
     * of the old row are lost.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(fav: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE itemType = :type AND itemKey = :key")
    suspend fun delete(type: String, key: String)

    @Query("SELECT * FROM favorites")
    suspend fun getAll(): List<FavoriteEntity>

    /**
     * except is compared against itemKey only, not itemType. Returns null when no row matches.
     */
    @Query("SELECT * FROM favorites WHERE status = :status AND itemKey != :except ORDER BY RANDOM() LIMIT 1")
    suspend fun randomByStatus(status: String, except: String): FavoriteEntity?

    @Query("SELECT COUNT(*) FROM favorites WHERE status = :status")
    suspend fun countByStatus(status: String): Int

    /**
     * An UPDATE that matches no row changes nothing and inserts nothing.
     */
    @Query("UPDATE favorites SET status = :status WHERE itemType = :type AND itemKey = :key")
    suspend fun updateStatus(type: String, key: String, status: String)

    @Query("UPDATE favorites SET note = :note WHERE itemType = :type AND itemKey = :key")
    suspend fun updateNote(type: String, key: String, note: String)

    @Query("UPDATE favorites SET learned = :learned WHERE itemType = :type AND itemKey = :key")
    suspend fun updateLearned(type: String, key: String, learned: Boolean)

    // Очищает ТОЛЬКО статус и галочку "выучено". Пользовательские заметки (note) не трогаем.
    @Query("UPDATE favorites SET status = '', learned = 0")
    suspend fun clearAll()
}
