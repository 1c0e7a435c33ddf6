/*
 * Holds the typed DataStore keys that SettingsManager uses to read and write settings. The string
 * names are the stored keys, so renaming one orphans the value saved under the old name.
 */
package com.example.verbtrainer

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object SettingsKeys {
    val LANGUAGE         = stringPreferencesKey("language")
    val THEME            = stringPreferencesKey("theme")
    val FONT_W_NORMAL    = intPreferencesKey("font_w_normal")
    val FONT_W_MEDIUM    = intPreferencesKey("font_w_medium")
    val FONT_W_SEMIBOLD  = intPreferencesKey("font_w_semibold")
    val FONT_W_BOLD      = intPreferencesKey("font_w_bold")
    /**
     * Stored as a multiplier that SettingsManager clamps to 0.5–1.5 on both read and write.
     */
    val SPEECH_RATE      = floatPreferencesKey("speech_rate")
    /**
     * Despite the singular name, this holds a newline-joined list of voice names.
     */
    val TTS_VOICE        = stringPreferencesKey("tts_voice")
    val TTS_DUCK         = booleanPreferencesKey("tts_duck_others")  // приглушать чужое аудио
}
