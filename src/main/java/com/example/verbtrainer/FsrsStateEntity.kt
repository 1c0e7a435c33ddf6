/*
 * Room row holding stability, difficulty and last-review time, one per combination of item type,
 * key and detail.
 */
package com.example.verbtrainer

import androidx.room.Entity

/**
 * Persistent FSRS state for an item.
 */
@Entity(
    tableName = "fsrs_state",
    primaryKeys = ["itemType", "itemKey", "detail"]
)
data class FsrsStateEntity(
    val itemType: String,
    val itemKey: String,
    val detail: String,
    val stability: Double,
    val difficulty: Double,
    val lastReview: Long
)
