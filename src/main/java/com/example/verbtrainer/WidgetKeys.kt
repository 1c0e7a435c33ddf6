package com.example.verbtrainer

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * These name strings are what each widget's stored state is keyed by, so renaming one loses the
 * value already saved under it.
 */
object WidgetKeys {
    val SRC: Preferences.Key<String> = PreferencesKeys.stringKey("src")
    val WORD: Preferences.Key<String> = PreferencesKeys.stringKey("word")
    val READING: Preferences.Key<String> = PreferencesKeys.stringKey("reading")
    val TR: Preferences.Key<String> = PreferencesKeys.stringKey("tr")
    val TYPE: Preferences.Key<String> = PreferencesKeys.stringKey("type")
    val COUNT: Preferences.Key<Int> = PreferencesKeys.intKey("count")
    val RU: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("ru")
    val LEVEL: Preferences.Key<String> = PreferencesKeys.stringKey("level")
    /**
     * Stepped down by 10 and wrapped from 0 to 100 by WidgetCycleAlphaAction.
     */
    val ALPHA: Preferences.Key<Int> = PreferencesKeys.intKey("alpha")
    /** Time in ms when the current art was started. */
    val ART_STARTED: Preferences.Key<Long> = PreferencesKeys.longKey("art_started_ms")

    val DARK: Preferences.Key<Boolean> = PreferencesKeys.booleanKey("dark")
    /** Enabled levels. */
    val LEVELS: Preferences.Key<String> = PreferencesKeys.stringKey("levels")
}
