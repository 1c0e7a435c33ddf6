/*
 * Holds one backdrop entry: its id, its tune, and separate light and dark sha strings.
 */
package com.example.verbtrainer

data class BackdropItem(
    val id: String,
    val tune: BackdropTune,
    val lightSha: String,
    val darkSha: String,
)
