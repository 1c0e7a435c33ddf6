package com.example.verbtrainer

import androidx.compose.runtime.compositionLocalOf

/**
 * App colour theme. [code] is the value stored in settings (DataStore `theme`, prefs `ui_theme`).
 * SYSTEM and CLASSIC follow the phone's night mode (MainActivity provides LIGHT or DARK for them);
 * DARK is the only dark theme.
 */
enum class AppTheme(val code: String) {
    SYSTEM("system"),
    CLASSIC("classic"),
    LIGHT("light"),
    DARK("dark"),
    RETRO("retro"),
    TOKYO_NIGHT("tokyo_night");

    companion object {
        /** An unknown or missing code gives SYSTEM. */
        fun fromCode(code: String?): AppTheme = entries.firstOrNull { it.code == code } ?: SYSTEM
    }
}

/** The effective theme of the screen; LIGHT when no provider is present. */
val LocalAppTheme = compositionLocalOf { AppTheme.LIGHT }
