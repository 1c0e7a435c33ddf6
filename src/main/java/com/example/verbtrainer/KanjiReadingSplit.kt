package com.example.verbtrainer

/**
 * Определяет, какая часть чтения слова приходится на заданный кандзи,
 * перебирая чтения отдельных кандзи (с рендаку и геминацией).
 * Нет ответа → null.
 */
object KanjiReadingSplit {

    data class Reading(val form: String, val key: String)

    private const val STEP_BUDGET = 4000

    private val VOICED = mapOf(
        'か' to "が", 'き' to "ぎ", 'く' to "ぐ", 'け' to "げ", 'こ' to "ご",
        'さ' to "ざ", 'し' to "じ", 'す' to "ず", 'せ' to "ぜ", 'そ' to "ぞ",
        'た' to "だ", 'ち' to "ぢじ", 'つ' to "づず", 'て' to "で", 'と' to "ど",
        'は' to "ば", 'ひ' to "び", 'ふ' to "ぶ", 'へ' to "べ", 'ほ' to "ぼ"
    )
    private val HANDAKU = mapOf(
        'は' to 'ぱ', 'ひ' to 'ぴ', 'ふ' to 'ぷ', 'へ' to 'ぺ', 'ほ' to 'ぽ'
    )

    private fun isKanji(c: Char): Boolean = isKanjiLike(c)

    /** Основа чтения: без дефисов, до точки. */
    fun stem(raw: String): String {
        val plain = raw.trim().replace("-", "")
        val dot = plain.indexOf('.')
        val s = if (dot >= 0) plain.substring(0, dot) else plain
        return s.trim()
    }

    /**
     * Разобрать поле чтений кандзи (через «、» или «,»).
     * Для каждого чтения: основа = Reading(основа, основа),
     * форма без точки = Reading(форма без точки, ключ = основа).
     * Пример: "いの.る" → [いの(いの), いのる(いの)].
     */
    fun parse(field: String): List<Reading> {
        if (field.isBlank()) return emptyList()
        val list = ArrayList<Reading>(4)
        for (raw in field.split('、', ',')) {
            val plain = raw.trim().replace("-", "")
            if (plain.isEmpty()) continue
            val key = stem(plain)
            if (key.isEmpty()) continue
            // The stem is added once even if several readings share it.
            if (list.none { it.form == key }) list.add(Reading(key, key))
            val clean = plain.replace(".", "")
            if (clean == key) continue
            if (list.any { it.form == clean }) continue
            list.add(Reading(clean, key))
        }
        return list
    }

    /** Формы чтения с озвончением начала (рендаку) и/или удвоением конца (っ). */
    private fun variants(form: String, rendaku: Boolean, geminate: Boolean): List<String> {
        val out = ArrayList<String>(6)
        out.add(form)
        if (rendaku) {
            // ち and つ each give two voiced forms, e.g. ち yields ぢ and じ.
            VOICED[form[0]]?.forEach { out.add("$it${form.substring(1)}") }
            HANDAKU[form[0]]?.let { out.add("$it${form.substring(1)}") }
        }
        if (geminate) {
            // последний слог つちくき заменяется на っ, либо っ добавляется в конец
            val size = out.size
            for (i in 0 until size) {
                val f = out[i]
                // Single-kana forms are not replaced; e.g. がく gives がっ and がくっ.
                if (f.length > 1 && f.last() in "つちくき") out.add(f.dropLast(1) + "っ")
                out.add(f + "っ")
            }
        }
        return out
    }

    /** Ключ чтения, которое приходится на кандзи [target] в слове [word] с чтением [wordReading]. */
    fun readingIn(word: String, wordReading: String, target: Char, readingsOf: (Char) -> List<Reading>): String? {
        val rd = KanaRomaji.toHiragana(wordReading).trim()
        val ti = word.indexOf(target)
        if (rd.isEmpty() || ti < 0) return null
        return solve(word, rd, ti, readingsOf, false)
            ?: solve(word, rd, ti, readingsOf, true) // второй проход: один кандзи с произвольным чтением
    }

    private fun solve(word: String, rd: String, ti: Int, readingsOf: (Char) -> List<Reading>, wild: Boolean): String? {
        var steps = 0
        val dead = HashSet<Int>()
        fun go(pos: Int, rdPos: Int, key: String?, wildUsed: Boolean): String? {
            // Once the budget is spent every call fails, so this pass returns null even if a split
            // exists.
            if (++steps > STEP_BUDGET) return null
            if (pos == word.length) return if (rdPos == rd.length) key else null
            // Packs pos, rdPos and the wildcard flag into one distinct int; e.g. reading length 5,
            // pos 2, rdPos 3, flag set gives (2*6+3)*2+1 = 31.
            val state = (pos * (rd.length + 1) + rdPos) * 2 + if (wildUsed) 1 else 0
            if (state in dead) return null
            val c = word[pos]
            if (isKanji(c)) {
                // 々 repeats the previous character, so it takes that character's readings.
                val src = if (c == '々' && pos > 0) word[pos - 1] else c
                for (r in readingsOf(src)) {
                    val f = r.form
                    // Voicing is tried after the first character, or when the word is one
                    // character; gemination is never tried on the last character.
                    val geminate = pos < word.length - 1
                    for (fv in variants(f, pos > 0 || word.length == 1, geminate)) {
                        if (!rd.startsWith(fv, rdPos)) continue
                        val r2 = go(pos + 1, rdPos + fv.length, if (pos == ti) r.key else key, wildUsed)
                        if (r2 != null) return r2
                    }
                }
                // The target never takes the wildcard, so its key always comes from a listed
                // reading.
                if (wild && !wildUsed && pos != ti) {
                    // один нецелевой кандзи может взять от 1 до 4 произвольных знаков чтения
                    for (len in 1..4) {
                        val np = rdPos + len
                        if (np > rd.length) break
                        val r2 = go(pos + 1, np, key, true)
                        if (r2 != null) return r2
                    }
                }
            } else {
                val h = KanaRomaji.toHiragana(c)
                if (rdPos < rd.length && rd[rdPos] == h) {
                    val r2 = go(pos + 1, rdPos + 1, key, wildUsed)
                    if (r2 != null) return r2
                }
                // Kana は and へ also match わ and え in the reading.
                val alt = when (h) {
                    'は' -> 'わ'.code.toChar()
                    'へ' -> 'え'.code.toChar()
                    else -> null
                }
                if (alt != null && rdPos < rd.length && rd[rdPos] == alt) {
                    val r2 = go(pos + 1, rdPos + 1, key, wildUsed)
                    if (r2 != null) return r2
                }
            }
            // Every branch failed, and failure depends only on this state, so this state is never
            // explored again.
            dead.add(state)
            return null
        }
        return go(0, 0, null, false)
    }
}
