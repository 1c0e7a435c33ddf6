/*
 * Holds the DataStore Preferences keys for each widget's Glance state. The tap actions read and
 * write these keys, and the redraw reads them back. The string names identify the stored values,
 * so renaming a key makes existing widgets lose that value.
 */
package com.example.verbtrainer

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object WidgetKeys {
    /**
     * Holds an entry of WidgetWordRepo.CYCLE; the source-cycling action treats a missing value as
     * "review".
     */
    val SRC: Preferences.Key<String> = stringPreferencesKey("src")
    /**
     * The open-word action passes this to the app only when it is not blank.
     */
    val WORD: Preferences.Key<String> = stringPreferencesKey("word")
    val READING: Preferences.Key<String> = stringPreferencesKey("reading")
    val TR: Preferences.Key<String> = stringPreferencesKey("tr")
    val TYPE: Preferences.Key<String> = stringPreferencesKey("type")
    val COUNT: Preferences.Key<Int> = intPreferencesKey("count")
    val RU: Preferences.Key<Boolean> = booleanPreferencesKey("ru")
    val LEVEL: Preferences.Key<String> = stringPreferencesKey("level")
    /**
     * Stepped down by 10 per tap within 0..100; an unset value counts as 80.
     */
    val ALPHA: Preferences.Key<Int> = intPreferencesKey("alpha")
    /** Time in ms when the current art was started. */
    val ART_STARTED: Preferences.Key<Long> = longPreferencesKey("art_started_ms")

    val DARK: Preferences.Key<Boolean> = booleanPreferencesKey("dark")
    /** Enabled levels. */
    val LEVELS: Preferences.Key<String> = stringPreferencesKey("levels")
}
