package com.example.verbtrainer

import android.content.SharedPreferences
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Mirrors the current UI theme and the navigation background color into
 * [uiPrefs].
 */
internal class UiPrefsSaveTask(
    private val uiPrefs: SharedPreferences,
    private val navColor: Color,
    private val appTheme: State<AppTheme>,
) {
    fun execute() {
        // Both keys go through one editor and are saved together; apply() writes in the background
        // and reports no failure.
        uiPrefs.edit()
            .putString("ui_theme", appTheme.value.code)
            .putInt("ui_screen_bg", navColor.toArgb())
            .apply()
    }
}
