/*
 * Holds four Compose-observable display toggles for one screen and mirrors each to a boolean
 * preference keyed "view_<kind>_<toggle>". Call load first to pull the saved values in; set then
 * changes a toggle and saves it at once.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Display toggles of one screen (gloss/furigana/morph and back-translation), loaded once and
 *  saved separately per [kind]. */
internal class TrView(val kind: String) {
    private var loaded = false
    val gloss: MutableState<Boolean> = mutableStateOf(false); val furi: MutableState<Boolean> = mutableStateOf(false)
    val morph: MutableState<Boolean> = mutableStateOf(false); val back: MutableState<Boolean> = mutableStateOf(false)
    fun load(ctx: Context) {
        // The loaded flag makes later calls return before reading preferences.
        if (loaded) return; loaded = true
        gloss.value = TranslatorPrefs.get(ctx, "view_${kind}_gloss", false)
        furi.value  = TranslatorPrefs.get(ctx, "view_${kind}_furi", false)
        morph.value = TranslatorPrefs.get(ctx, "view_${kind}_morph", false)
        back.value  = TranslatorPrefs.get(ctx, "view_${kind}_back", false)
    }
    fun set(ctx: Context, what: String, v: Boolean) {
        // An unrecognised what changes no state but is still saved under its own key.
        when (what) { "gloss" -> gloss.value = v; "furi" -> furi.value = v; "morph" -> morph.value = v; "back" -> back.value = v }
        TranslatorPrefs.set(ctx, "view_${kind}_$what", v)
    }
}
