/*
 * Reads and writes user settings in a single Preferences DataStore named app_settings. Each
 * setting is exposed as a Flow mapped from the store's data stream, with a default filled in when
 * the key is absent. Each setter performs one edit. Speech rate is clamped on both read and write.
 * Voice lists are newline-joined on write and then split, trimmed and filtered on read, so both
 * sides agree on the format. cleanupRetiredAudio removes a files directory and two obsolete keys.
 */
package com.example.verbtrainer

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The delegate lets every Context reach the same DataStore instance for the app_settings file.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings")

class SettingsManager(private val context: Context) {
    // fromCode receives null when no language has been saved yet.
    val languageFlow: Flow<AppLanguage> = context.settingsDataStore.data.map { prefs ->
        AppLanguage.fromCode(prefs[SettingsKeys.LANGUAGE])
    }

    val themeFlow: Flow<AppTheme> = context.settingsDataStore.data.map { prefs ->
        AppTheme.fromCode(prefs[SettingsKeys.THEME])
    }

    // Each weight falls back on its own, e.g. if only normal is stored as 300, the result is
    // 300/500/450/500.
    val fontWeightsFlow: Flow<FontWeights> = context.settingsDataStore.data.map { prefs ->
        FontWeights(
            normal = prefs[SettingsKeys.FONT_W_NORMAL] ?: 400,
            medium = prefs[SettingsKeys.FONT_W_MEDIUM] ?: 500,
            semiBold = prefs[SettingsKeys.FONT_W_SEMIBOLD] ?: 450,
            bold = prefs[SettingsKeys.FONT_W_BOLD] ?: 500
        )
    }

    /** TTS speech rate (0.5x - 1.5x). */
    val speechRateFlow: Flow<Float> = context.settingsDataStore.data.map { prefs ->
        (prefs[SettingsKeys.SPEECH_RATE] ?: 1.0f).coerceIn(0.5f, 1.5f)
    }

    /** Ordered preferred TTS voice names, stored newline-separated. */
    val ttsVoicesFlow: Flow<List<String>> = context.settingsDataStore.data.map { prefs ->
        (prefs[SettingsKeys.TTS_VOICE] ?: "").split('\n').map { it.trim() }.filter { it.isNotEmpty() }
    }

    // Ducking counts as on until the user turns it off.
    val ttsDuckFlow: Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[SettingsKeys.TTS_DUCK] ?: true
    }

    /** Removes leftover files and preference keys of the retired audio feature. */
    suspend fun cleanupRetiredAudio() {
        // Deletion runs on the IO dispatcher. A failed delete only logs a warning, and the key
        // removal below still runs.
        withContext(Dispatchers.IO) {
            val dir = File(context.filesDir, "voicevox")
            if (dir.exists() && !dir.deleteRecursively()) {
                Log.w("JCore", "Could not remove retired audio files; will retry on next launch")
            }
        }
        // Removing a key that is not present changes nothing, so repeated calls leave the store
        // unchanged.
        context.settingsDataStore.edit { prefs ->
            prefs.remove(booleanPreferencesKey("voicevox_pilot_enabled"))
            prefs.remove(stringPreferencesKey("voicevox_voice"))
        }
    }

    suspend fun setLanguage(lang: AppLanguage) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.LANGUAGE] = lang.code
        }
    }

    suspend fun setTheme(theme: AppTheme) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.THEME] = theme.code
        }
    }

    // The value is clamped before storing, e.g. 2.0 is saved as 1.5.
    suspend fun setSpeechRate(rate: Float) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.SPEECH_RATE] = rate.coerceIn(0.5f, 1.5f)
        }
    }

    // Blank names are dropped but not trimmed, and order is kept, e.g. [" a", "", "b"] is stored
    // as " a\nb" and read back as [a, b].
    suspend fun setTtsVoices(names: List<String>) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.TTS_VOICE] = names.filter { it.isNotBlank() }.joinToString("\n")
        }
    }

    suspend fun setTtsDuck(on: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.TTS_DUCK] = on
        }
    }

    // All four weights are written in one edit, so collectors see them change together.
    suspend fun setFontWeights(w: FontWeights) {
        context.settingsDataStore.edit { prefs ->
            prefs[SettingsKeys.FONT_W_NORMAL] = w.normal
            prefs[SettingsKeys.FONT_W_MEDIUM] = w.medium
            prefs[SettingsKeys.FONT_W_SEMIBOLD] = w.semiBold
            prefs[SettingsKeys.FONT_W_BOLD] = w.bold
        }
    }
}
