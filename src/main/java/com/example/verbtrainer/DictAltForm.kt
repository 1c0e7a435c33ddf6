/*
 * Picks the first alternative spelling containing kanji, either for one word and reading or for
 * every key AltForms loads.
 */
package com.example.verbtrainer

import android.content.Context

/**
 * Берёт первую альтернативную форму записи, содержащую кандзи.
 */
object DictAltForm {

    /**
     * Counts U+4E00..U+9FFF (CJK Unified Ideographs) plus 々 as kanji, so kana-only forms fail.
     */
    private fun hasKanji(s: String): Boolean = s.any { c -> c.code in 0x4E00..0x9FFF || c == '々' }

    fun of(context: Context, word: String, reading: String): String? =
        AltForms.of(context, word, reading).firstOrNull { hasKanji(it) }

    fun map(context: Context): Map<String, String> {
        val out = HashMap<String, String>()
        for ((k, forms) in AltForms.load(context)) {
            // Keys without a kanji form are left out of the map.
            forms.firstOrNull { hasKanji(it) }?.let { out[k] = it }
        }
        return out
    }

    /**
     * The U+0001 separator keeps "ab"+"c" and "a"+"bc" apart.
     */
    fun key(word: String, reading: String): String = "$word\u0001$reading"
}
