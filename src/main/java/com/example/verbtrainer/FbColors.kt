/*
 * Holds a foreground and background Compose colour pair as a value type.
 */
package com.example.verbtrainer

import androidx.compose.ui.graphics.Color

internal data class FbColors(val fg: Color, val bg: Color)
