package com.example.verbtrainer

import androidx.room.Entity
import androidx.room.Fts4

/**
 * FTS4-таблица для полнотекстового поиска по словам.
 */
@Fts4(contentEntity = WordEntity::class)
@Entity(tableName = "words_fts")
data class WordFts(
    val word: String,
    val reading: String,
    val reading2: String,
    val romaji: String,
    val translationRu: String,
    val translationEn: String
)
