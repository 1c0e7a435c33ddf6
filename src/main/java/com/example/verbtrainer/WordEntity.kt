/*
 * Defines the Room row for the words table, whose word, reading, romaji and translation columns
 * the WordFts table indexes for full-text search.
 */
package com.example.verbtrainer

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "words")
data class WordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val word: String,
    val reading: String = "",
    val reading2: String = "",
    val romaji: String = "",
    val type: String = "",
    val subtype: String = "",
    val extra: String = "",
    val level: String = "",
    val translationRu: String = "",
    val translationEn: String = "",
    val exampleJp: String = "",
    val exampleRu: String = "",
    val exampleEn: String = "",
    val exampleJpFuri: String = "",
    val pitchAccent: String = "",
    val pairWord: String = "",
    val freqRank: Int = 0
)
