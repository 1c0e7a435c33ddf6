package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

/** One row in the color-editor preview pane: a word with its reading, translation, level,
 *  part of speech and the part-of-speech badge color. */
data class PreviewWord(val jp: String, val kana: String, val tr: String, val lvl: String, val pos: String, val posC: Color)
