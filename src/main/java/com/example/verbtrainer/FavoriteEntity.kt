/*
 * Room entity for favorites, keyed by (itemType, itemKey), so the same key can exist under
 * different types. Fields not given default to empty or zero.
 */
package com.example.verbtrainer

import androidx.room.Entity

@Entity(tableName = "favorites", primaryKeys = ["itemType", "itemKey"])
data class FavoriteEntity(
    val itemType: String,
    val itemKey: String,
    val reading: String = "",        // чтение
    val translationRu: String = "",
    val translationEn: String = "",
    val jlptLevel: String = "",
    val note: String = "",
    val addedAt: Long = 0L,
    val status: String = "",
    val learned: Boolean = false // отметка "выучено" — отдельный признак, не часть цикла статусов
)
