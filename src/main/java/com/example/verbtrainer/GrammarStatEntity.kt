package com.example.verbtrainer

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A dueDate of 0 marks a card that was never scheduled, and the due queries exclude it. easeFactor
 * starts at 2.5.
 */
@Entity(tableName = "grammar_stats")
data class GrammarStatEntity(
    @PrimaryKey val lessonId: String,
    val timesShown: Int = 0,
    val timesCorrect: Int = 0,
    // SM-2 SRS state
    val easeFactor: Double = 2.5,
    val intervalDays: Int  = 0,              // days until next review
    val repetitions: Int   = 0,              // consecutive correct reviews
    val dueDate: Long      = 0L,             // System.currentTimeMillis() when next due
    val lastSeen: Long     = 0L,             // System.currentTimeMillis() of last review
    val lapses: Int        = 0,
)
