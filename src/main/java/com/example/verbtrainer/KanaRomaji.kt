package com.example.verbtrainer

/**
 * Kana ↔ romaji. Romaji is Hepburn in plain ASCII, the way it is typed: long vowels are written
 * as the kana spell them (きょう → kyou, おおきい → ookii), the katakana long mark ー becomes "-",
 * small っ doubles the next consonant (っち → tchi), ん is always "n", を is "wo" (as in [KanaChart]).
 */
object KanaRomaji {

    private val MONO: Map<Char, String> = mapOf(
        'あ' to "a", 'い' to "i", 'う' to "u", 'え' to "e", 'お' to "o",
        'か' to "ka", 'き' to "ki", 'く' to "ku", 'け' to "ke", 'こ' to "ko",
        'が' to "ga", 'ぎ' to "gi", 'ぐ' to "gu", 'げ' to "ge", 'ご' to "go",
        'さ' to "sa", 'し' to "shi", 'す' to "su", 'せ' to "se", 'そ' to "so",
        'ざ' to "za", 'じ' to "ji", 'ず' to "zu", 'ぜ' to "ze", 'ぞ' to "zo",
        'た' to "ta", 'ち' to "chi", 'つ' to "tsu", 'て' to "te", 'と' to "to",
        'だ' to "da", 'ぢ' to "ji", 'づ' to "zu", 'で' to "de", 'ど' to "do",
        'な' to "na", 'に' to "ni", 'ぬ' to "nu", 'ね' to "ne", 'の' to "no",
        'は' to "ha", 'ひ' to "hi", 'ふ' to "fu", 'へ' to "he", 'ほ' to "ho",
        'ば' to "ba", 'び' to "bi", 'ぶ' to "bu", 'べ' to "be", 'ぼ' to "bo",
        'ぱ' to "pa", 'ぴ' to "pi", 'ぷ' to "pu", 'ぺ' to "pe", 'ぽ' to "po",
        'ま' to "ma", 'み' to "mi", 'む' to "mu", 'め' to "me", 'も' to "mo",
        'や' to "ya", 'ゆ' to "yu", 'よ' to "yo",
        'ら' to "ra", 'り' to "ri", 'る' to "ru", 'れ' to "re", 'ろ' to "ro",
        'わ' to "wa", 'ゐ' to "i", 'ゑ' to "e", 'を' to "wo", 'ん' to "n",
        'ゔ' to "vu", 'ゎ' to "wa",
        'ぁ' to "a", 'ぃ' to "i", 'ぅ' to "u", 'ぇ' to "e", 'ぉ' to "o",
        'ゃ' to "ya", 'ゅ' to "yu", 'ょ' to "yo", 'ー' to "-",
    )

    /** Two-kana syllables: yōon (きゃ) and the extended katakana sounds (ティ, ファ), in hiragana. */
    private val DIGRAPH: Map<String, String> = buildMap {
        val yRow = mapOf('き' to "ky", 'ぎ' to "gy", 'に' to "ny", 'ひ' to "hy", 'び' to "by",
            'ぴ' to "py", 'み' to "my", 'り' to "ry")
        for ((k, c) in yRow) { put("${k}ゃ", c + "a"); put("${k}ゅ", c + "u"); put("${k}ょ", c + "o") }
        for ((k, c) in mapOf('し' to "sh", 'ち' to "ch", 'じ' to "j", 'ぢ' to "j")) {
            put("${k}ゃ", c + "a"); put("${k}ゅ", c + "u"); put("${k}ょ", c + "o"); put("${k}ぇ", c + "e")
        }
        put("ふぁ", "fa"); put("ふぃ", "fi"); put("ふぇ", "fe"); put("ふぉ", "fo"); put("ふゅ", "fyu")
        put("うぃ", "wi"); put("うぇ", "we"); put("うぉ", "wo")
        put("ゔぁ", "va"); put("ゔぃ", "vi"); put("ゔぇ", "ve"); put("ゔぉ", "vo")
        put("てぃ", "ti"); put("でぃ", "di"); put("とぅ", "tu"); put("どぅ", "du")
        put("つぁ", "tsa"); put("つぃ", "tsi"); put("つぇ", "tse"); put("つぉ", "tso")
    }

    /** Romaji → hiragana, longest spelling first; also the Kunrei/typed spellings (si, tu, zi…). */
    private val FROM_ROMAJI: Map<String, String> = buildMap {
        for ((k, r) in MONO) if (k != 'ゐ' && k != 'ゑ' && k != 'ゎ' && k !in "ぁぃぅぇぉゃゅょ") putIfAbsent(r, k.toString())
        for ((k, r) in DIGRAPH) putIfAbsent(r, k)
        put("si", "し"); put("ti", "ち"); put("tu", "つ"); put("hu", "ふ"); put("zi", "じ")
        put("sya", "しゃ"); put("syu", "しゅ"); put("syo", "しょ")
        put("tya", "ちゃ"); put("tyu", "ちゅ"); put("tyo", "ちょ")
        put("zya", "じゃ"); put("zyu", "じゅ"); put("zyo", "じょ")
        put("jya", "じゃ"); put("jyu", "じゅ"); put("jyo", "じょ")
    }
    private val MAX_ROMAJI = FROM_ROMAJI.keys.maxOf { it.length }

    /** Katakana (ァ..ヶ) → hiragana; every other character, ー included, stays as it is. */
    fun toHiragana(c: Char): Char = if (c in 'ァ'..'ヶ') c - 0x60 else c

    /** Katakana → hiragana, the rest of [s] unchanged. */
    fun toHiragana(s: String): String {
        if (s.none { it in 'ァ'..'ヶ' }) return s
        return buildString(s.length) { for (c in s) append(toHiragana(c)) }
    }

    /** Hiragana (ぁ..ゖ) → katakana; every other character stays as it is. */
    private fun toKatakana(c: Char): Char = if (c in 'ぁ'..'ゖ') c + 0x60 else c

    /**
     * Kana (hiragana or katakana) → romaji. Characters that are not kana pass through unchanged.
     */
    fun convert(kana: String): String {
        val s = toHiragana(kana)
        val out = StringBuilder(s.length * 2)
        var geminate = false
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c == 'っ') { geminate = true; i++; continue }
            val pair = if (i + 1 < s.length) DIGRAPH[s.substring(i, i + 2)] else null
            val syl = pair ?: MONO[c] ?: c.toString()
            if (geminate) {
                // っ before ch is written t (matcha); before a vowel or at the end it has no letter.
                if (syl.startsWith("ch")) out.append('t')
                else if (syl.isNotEmpty() && syl[0] in 'a'..'z' && syl[0] !in "aiueon") out.append(syl[0])
                geminate = false
            }
            out.append(syl)
            i += if (pair != null) 2 else 1
        }
        return out.toString()
    }

    /**
     * The query in the other script: kana swaps hiragana ↔ katakana; Latin text is read as romaji
     * and becomes hiragana. Text that cannot be read as romaji is returned unchanged.
     */
    fun swapKana(input: String): String {
        if (input.any { it in 'ぁ'..'ゖ' || it in 'ァ'..'ヶ' }) {
            return buildString(input.length) {
                for (c in input) append(if (c in 'ァ'..'ヶ') toHiragana(c) else toKatakana(c))
            }
        }
        if (input.none { it in 'a'..'z' || it in 'A'..'Z' }) return input
        return romajiToHiragana(input.lowercase()) ?: input
    }

    /** Romaji → hiragana; null when a Latin letter cannot be read as romaji. */
    private fun romajiToHiragana(s: String): String? {
        val out = StringBuilder(s.length)
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c !in 'a'..'z' && c != '-') { out.append(c); i++; continue }
            if (c == '-') { out.append('ー'); i++; continue }
            // Hepburn m before b, m, p is ん: shimbun → しんぶん.
            if (c == 'm' && i + 1 < s.length && s[i + 1] in "bmp") { out.append('ん'); i++; continue }
            // A doubled consonant (not n) is っ: kitte → きって, matcha → まっちゃ.
            if (i + 1 < s.length && c !in "aiueon" && (s[i + 1] == c || (c == 't' && s[i + 1] == 'c'))) {
                out.append('っ'); i++; continue
            }
            // n before a consonant (not y), before ' or at the end is ん; nn is one ん unless a vowel
            // follows it (konnichiwa → こんにちわ, onna → おんな, honn → ほん).
            if (c == 'n' && (i + 1 == s.length || s[i + 1] !in "aiueoy")) {
                out.append('ん')
                val next = s.getOrNull(i + 1)
                i += if (next == '\'' || (next == 'n' && (i + 2 == s.length || s[i + 2] !in "aiueoy"))) 2 else 1
                continue
            }
            var len = minOf(MAX_ROMAJI, s.length - i)
            var kana: String? = null
            while (len > 0) {
                kana = FROM_ROMAJI[s.substring(i, i + len)]
                if (kana != null) break
                len--
            }
            if (kana == null) return null
            out.append(kana)
            i += len
        }
        return out.toString()
    }
}
