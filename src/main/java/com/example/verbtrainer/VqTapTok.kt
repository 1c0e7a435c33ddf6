/*
 * One tappable token: its text, an optional reading, a bold flag and an integer offset.
 */
package com.example.verbtrainer

internal class VqTapTok(
    val text: String,
    val reading: String?,
    val bold: Boolean,
    val offset: Int
)
