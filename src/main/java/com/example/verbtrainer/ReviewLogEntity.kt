package com.example.verbtrainer

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One answered review. An id of 0 lets the database assign one on insert. outcome is 1 for
 * correct, 0 for wrong and -1 for skipped; sinceLastMs is -1 when the item was never seen
 * before; fsrsR is -1 when no retrievability was measured.
 */
@Entity(tableName = "review_log")
data class ReviewLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val at: Long,
    val itemType: String,
    val itemKey: String,
    val detail: String,
    val outcome: Int,
    val given: String,
    val latencyMs: Long,
    val ivlBefore: Int,
    val sinceLastMs: Long,
    val source: String,
    @ColumnInfo(defaultValue = "-1") val fsrsR: Double = -1.0,
)
