package com.example.verbtrainer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps a single DataStore for this file per process.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings")
