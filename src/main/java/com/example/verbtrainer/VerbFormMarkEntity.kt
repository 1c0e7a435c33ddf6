package com.example.verbtrainer

import androidx.room.Entity

/** Per-verb / per-noun knowledge for a single conjugation form in conjugation answer mode. */
@Entity(
    tableName = "verb_form_marks",
    primaryKeys = ["itemType", "itemKey", "formKey"],
)
/**
 * One row per item and form: itemType, itemKey and formKey together form the primary key.
 */
data class VerbFormMarkEntity(
    val itemType: String,    // VERB/NOUN
    val itemKey: String,     // infinitive (verb) or noun reading
    val formKey: String,     // VerbFormMarks.*
    val reps: Int = 0,       // correct reviews
    val lapses: Int = 0,     // incorrect reviews
    val lastSeen: Long = 0L, // epoch millis
)
