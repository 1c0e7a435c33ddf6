package com.example.verbtrainer

import androidx.room.Entity

/**
 * One hidden ("Do not study") item, identified by its item type and content key.
 *
 * [reading]/[translationRu]/[translationEn] keep the card face at hide time so
 * the item can still be named later.
 */
@Entity(tableName = "hidden_words", primaryKeys = ["itemType", "itemKey"])
data class HiddenWordEntity(
    val itemType: String,
    val itemKey: String,
    val reading: String = "",
    val translationRu: String = "",
    val translationEn: String = "",
    val jlptLevel: String = "",
    val hiddenAt: Long = 0
)
