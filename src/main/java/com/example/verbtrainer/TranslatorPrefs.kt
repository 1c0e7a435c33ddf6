/*
 * Thin wrappers over the private "translator_prefs" SharedPreferences, for booleans and strings.
 * Writes use apply(), which commits in the background.
 */
package com.example.verbtrainer

import android.content.Context
import android.content.SharedPreferences

/** Persisted preferences of the translator (SharedPreferences). */
internal object TranslatorPrefs {
    private fun p(ctx: Context): SharedPreferences = ctx.getSharedPreferences("translator_prefs", Context.MODE_PRIVATE)
    fun get(ctx: Context, key: String, def: Boolean) = p(ctx).getBoolean(key, def)
    fun set(ctx: Context, key: String, v: Boolean) = p(ctx).edit().putBoolean(key, v).apply()
    /**
     * A stored null falls back to def, so the result is non-null.
     */
    fun getS(ctx: Context, key: String, def: String) = p(ctx).getString(key, def) ?: def
    fun setS(ctx: Context, key: String, v: String) = p(ctx).edit().putString(key, v).apply()
}
