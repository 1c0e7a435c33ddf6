package com.example.verbtrainer

// One translation history entry.
data class TrHistItem(
    val ts: Long,
    val src: String,
    val dst: String,
    val text: String,
    val result: String,
    val source: String,
    // Whether the entry is a dialog line; entries built without it are regular ones.
    val dialog: Boolean = false
)
