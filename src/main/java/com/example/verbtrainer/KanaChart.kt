package com.example.verbtrainer

/**
 * Kana reference charts: gojūon, dakuten/handakuten
 * and yōon. Each cell carries hiragana + katakana + romaji. Null = empty grid slot.
 */
object KanaChart {
    /**
     * Katakana is derived, so tables list only hiragana and romaji. Passing katakana as h would
     * copy it through unchanged into both fields.
     */
    private fun makeCell(h: String, r: String) = KanaCell(h, kata(h), r)

    /** Hiragana (U+3041..U+3096) → katakana (+0x60). ゐ/ゑ map to ヰ/ヱ. */
    private fun kata(h: String): String = buildString {
        // Each char is shifted on its own, so two-char yōon convert fully: き and small ゃ (U+3083)
        // both shift, giving キャ.
        for (c in h) {
            // All kana sit in the Basic Multilingual Plane, so one UTF-16 char is one kana and no
            // surrogate handling is needed.
            val v = c.code
            // Hiragana and katakana blocks are laid out in parallel, 0x60 apart: あ U+3042 + 0x60 =
            // U+30A2 ア. Anything outside the range, including katakana, is appended as is, so
            // converting twice changes nothing.
            append(if (v in 0x3041..0x3096) (v + 0x60).toChar() else c)
        }
    }

    /** Basic gojūon: 11 rows × 5 columns (a, i, u, e, o). */
    val gojuon: List<List<KanaCell?>> = listOf(
        listOf(makeCell("あ", "a"), makeCell("い", "i"), makeCell("う", "u"), makeCell("え", "e"), makeCell("お", "o")),
        listOf(makeCell("か", "ka"), makeCell("き", "ki"), makeCell("く", "ku"), makeCell("け", "ke"), makeCell("こ", "ko")),
        listOf(makeCell("さ", "sa"), makeCell("し", "shi"), makeCell("す", "su"), makeCell("せ", "se"), makeCell("そ", "so")),
        listOf(makeCell("た", "ta"), makeCell("ち", "chi"), makeCell("つ", "tsu"), makeCell("て", "te"), makeCell("と", "to")),
        listOf(makeCell("な", "na"), makeCell("に", "ni"), makeCell("ぬ", "nu"), makeCell("ね", "ne"), makeCell("の", "no")),
        listOf(makeCell("は", "ha"), makeCell("ひ", "hi"), makeCell("ふ", "fu"), makeCell("へ", "he"), makeCell("ほ", "ho")),
        listOf(makeCell("ま", "ma"), makeCell("み", "mi"), makeCell("む", "mu"), makeCell("め", "me"), makeCell("も", "mo")),
        // や ゆ よ (3 cells → null pads)
        listOf(makeCell("や", "ya"), null, makeCell("ゆ", "yu"), null, makeCell("よ", "yo")),
        listOf(makeCell("ら", "ra"), makeCell("り", "ri"), makeCell("る", "ru"), makeCell("れ", "re"), makeCell("ろ", "ro")),
        // わ を (2 cells → null pads)
        listOf(makeCell("わ", "wa"), null, null, null, makeCell("を", "wo")),
        // n ん
        listOf(makeCell("ん", "n"), null, null, null, null),
    )

    /** Dakuten (が ざ だ ば) + handakuten (ぱ) tables. */
    val dakuten: List<List<KanaCell?>> = listOf(
        listOf(makeCell("が", "ga"), makeCell("ぎ", "gi"), makeCell("ぐ", "gu"), makeCell("げ", "ge"), makeCell("ご", "go")),
        listOf(makeCell("ざ", "za"), makeCell("じ", "ji"), makeCell("ず", "zu"), makeCell("ぜ", "ze"), makeCell("ぞ", "zo")),
        listOf(makeCell("だ", "da"), makeCell("ぢ", "ji"), makeCell("づ", "zu"), makeCell("で", "de"), makeCell("ど", "do")),
        listOf(makeCell("ば", "ba"), makeCell("び", "bi"), makeCell("ぶ", "bu"), makeCell("べ", "be"), makeCell("ぼ", "bo")),
        listOf(makeCell("ぱ", "pa"), makeCell("ぴ", "pi"), makeCell("ぷ", "pu"), makeCell("ぺ", "pe"), makeCell("ぽ", "po")),
    )

    /** Yōon combos (きゃ しゅ ちょ …) — three columns (ya/yu/yo). */
    val yoon: List<List<KanaCell?>> = listOf(
        listOf(makeCell("きゃ", "kya"), makeCell("きゅ", "kyu"), makeCell("きょ", "kyo")),
        listOf(makeCell("しゃ", "sha"), makeCell("しゅ", "shu"), makeCell("しょ", "sho")),
        listOf(makeCell("ちゃ", "cha"), makeCell("ちゅ", "chu"), makeCell("ちょ", "cho")),
        listOf(makeCell("にゃ", "nya"), makeCell("にゅ", "nyu"), makeCell("にょ", "nyo")),
        listOf(makeCell("ひゃ", "hya"), makeCell("ひゅ", "hyu"), makeCell("ひょ", "hyo")),
        listOf(makeCell("みゃ", "mya"), makeCell("みゅ", "myu"), makeCell("みょ", "myo")),
        listOf(makeCell("りゃ", "rya"), makeCell("りゅ", "ryu"), makeCell("りょ", "ryo")),
        listOf(makeCell("ぎゃ", "gya"), makeCell("ぎゅ", "gyu"), makeCell("ぎょ", "gyo")),
        listOf(makeCell("じゃ", "ja"), makeCell("じゅ", "ju"), makeCell("じょ", "jo")),
        listOf(makeCell("びゃ", "bya"), makeCell("びゅ", "byu"), makeCell("びょ", "byo")),
        listOf(makeCell("ぴゃ", "pya"), makeCell("ぴゅ", "pyu"), makeCell("ぴょ", "pyo")),
    )

    /** Total non-null kana cells across all tables. */
    val count: Int = (gojuon + dakuten + yoon).sumOf { row -> row.count { it != null } }
}
