package com.example.verbtrainer

/**
 * Японские числа, даты и эры: запись иероглифами, смешанная запись и чтение каной.
 */
object JpNumbers {

    /**
     * Sixteen nines, the most that four groups can hold (9999兆9999億9999万9999).
     */
    const val MAX: Long = 9_999_999_999_999_999 // дальше не считаем

    // чтения цифр 1–9 каной
    private val DIGIT = arrayOf("", "いち", "に", "さん", "よん", "ご",
        "ろく", "なな", "はち", "きゅう")
    private val KANJI_DIGIT = arrayOf("", "一", "二", "三", "四", "五",
        "六", "七", "八", "九")
    private val GROUP_KANJI = arrayOf("", "万", "億", "兆")
    private val GROUP_KANA = arrayOf("", "まん", "おく", "ちょう")

    /**
     * Цифры 0–9 и 十: арабская запись, иероглиф и чтения
     * (у 0, 4, 7 и 9 их по два).
     */
    val digits: List<Triple<String, String, List<String>>> = listOf(
        Triple("0", "零", listOf("ゼロ", "れい")),
        Triple("1", "一", listOf("いち")),
        Triple("2", "二", listOf("に")),
        Triple("3", "三", listOf("さん")),
        Triple("4", "四", listOf("よん", "し")),
        Triple("5", "五", listOf("ご")),
        Triple("6", "六", listOf("ろく")),
        Triple("7", "七", listOf("なな", "しち")),
        Triple("8", "八", listOf("はち")),
        Triple("9", "九", listOf("きゅう", "く")),
        Triple("10", "十", listOf("じゅう")),
    )

    /** Разряды: иероглиф, чтение и значение. */
    val units: List<Triple<String, String, String>> = listOf(
        Triple("十", "じゅう", "10"),
        Triple("百", "ひゃく", "100"),
        Triple("千", "せん", "1 000"),
        Triple("万", "まん", "10 000"),
        Triple("億", "おく", "100 000 000"),
        Triple("兆", "ちょう", "1 000 000 000 000"),
    )

    /** Исключения, которые надо заучить: звук меняется. */
    val irregular: List<Pair<Long, String>> = listOf(
        300L to "さんびゃく",
        600L to "ろっぴゃく",
        800L to "はっぴゃく",
        3000L to "さんぜん",
        8000L to "はっせん",
        10_000_000L to "いっせんまん",       // 1000万
        1_000_000_000_000L to "いっちょう",   // 一兆
        8_000_000_000_000L to "はっちょう",   // 八兆
        10_000_000_000_000L to "じゅっちょう", // 十兆
    )

    /**
     * Дни недели: иероглифы, чтение и перевод на русский и английский.
     */
    val weekdays: List<Triple<String, String, Pair<String, String>>> = listOf(
        Triple("月曜日", "げつようび", "понедельник" to "Monday"),
        Triple("火曜日", "かようび", "вторник" to "Tuesday"),
        Triple("水曜日", "すいようび", "среда" to "Wednesday"),
        Triple("木曜日", "もくようび", "четверг" to "Thursday"),
        Triple("金曜日", "きんようび", "пятница" to "Friday"),
        Triple("土曜日", "どようび", "суббота" to "Saturday"),
        Triple("日曜日", "にちようび", "воскресенье" to "Sunday"),
    )

    data class Era(
        val kanji: String,
        val kana: String,
        val latin: String,
        val letter: Char,
        val start: Int, // первый год эры
        val end: Int?, // последний год; null — эра ещё идёт
    ) {
        /** Латиница без макрона — для текста с клавиатуры ("Showa"). */
        val latinPlain: String get() = latin.replace('ō', 'o')
    }

    /**
     * Each era starts in the year the previous one ends, so toEra returns both for that year: 1989
     * is Shōwa 64 and Heisei 1.
     */
    val eras: List<Era> = listOf(
        Era("明治", "めいじ", "Meiji", 'M', 1868, 1912),
        Era("大正", "たいしょう", "Taishō", 'T', 1912, 1926),
        Era("昭和", "しょうわ", "Shōwa", 'S', 1926, 1989),
        Era("平成", "へいせい", "Heisei", 'H', 1989, 2019),
        Era("令和", "れいわ", "Reiwa", 'R', 2019, null),
    )

    private fun chunkKana(n: Int, bigUnitNext: Boolean): String {
        val th = n / 1000; val h = n / 100 % 10; val t = n / 10 % 10; val o = n % 10
        val s = StringBuilder()
        when (th) {
            0 -> {}
            // bigUnitNext is true for every group above the lowest, so 1000万 reads いっせんまん while a
            // plain 1000 reads せん.
            1 -> s.append(if (bigUnitNext) "いっせん" else "せん") // 一千万 vs 千
            3 -> s.append("さんぜん")
            8 -> s.append("はっせん")
            else -> s.append(DIGIT[th]).append("せん")
        }
        when (h) {
            0 -> {}
            1 -> s.append("ひゃく")
            3 -> s.append("さんびゃく")
            6 -> s.append("ろっぴゃく")
            8 -> s.append("はっぴゃく")
            else -> s.append(DIGIT[h]).append("ひゃく")
        }
        when (t) {
            0 -> {}
            1 -> s.append("じゅう")
            else -> s.append(DIGIT[t]).append("じゅう")
        }
        if (o > 0) s.append(DIGIT[o])
        return s.toString()
    }

    private fun chunkKanji(n: Int, bigUnitNext: Boolean): String {
        val th = n / 1000; val h = n / 100 % 10; val t = n / 10 % 10; val o = n % 10
        val s = StringBuilder()
        // The same rule in kanji gives 一千万 but 千.
        if (th > 0) s.append(if (th == 1 && !bigUnitNext) "" else KANJI_DIGIT[th]).append("千")
        if (h > 0) s.append(if (h == 1) "" else KANJI_DIGIT[h]).append("百")
        if (t > 0) s.append(if (t == 1) "" else KANJI_DIGIT[t]).append("十")
        if (o > 0) s.append(KANJI_DIGIT[o])
        return s.toString()
    }

    /**
     * Splits into four groups of four digits, lowest first: 36_000_000 gives [0, 3600, 0, 0].
     * Digits above the sixteenth are dropped.
     */
    private fun groups(n: Long): List<Int> {
        val g = ArrayList<Int>(4)
        var rest = n
        repeat(4) { g.add((rest % 10000).toInt()); rest /= 10000 }
        return g
    }

    /** Запись иероглифами: 三千六百万. */
    fun kanji(n: Long): String {
        if (n == 0L) return "零"
        val g = groups(n)
        val s = StringBuilder()
        // Zero groups are skipped together with their unit: 100_000_001 gives 一億一.
        for (i in 3 downTo 0) if (g[i] > 0) s.append(chunkKanji(g[i], i > 0)).append(GROUP_KANJI[i])
        return s.toString()
    }

    /** Смешанная запись: 3600万. */
    fun mixed(n: Long): String {
        if (n == 0L) return "0"
        val g = groups(n)
        val s = StringBuilder()
        // Groups are written without zero padding: 10_005 gives 1万5.
        for (i in 3 downTo 0) if (g[i] > 0) s.append(g[i]).append(GROUP_KANJI[i])
        return s.toString()
    }

    /** Чтение каной: さんぜんろっぴゃくまん. */
    fun kana(n: Long): String {
        if (n == 0L) return "ゼロ"
        val g = groups(n)
        val s = StringBuilder()
        for (i in 3 downTo 0) {
            if (g[i] == 0) continue
            var chunk = chunkKana(g[i], i > 0)
            // Only the top group is followed by 兆, so only it gets the sound change before ちょう.
            if (i == 3) {
                // перед 兆: いっちょう, はっちょう, じゅっちょう
                val ones = g[i] % 10
                chunk = when {
                    // The chunk ends in いち here, two kana, so 1 gives いっちょう and 11 gives じゅういっちょう.
                    ones == 1 -> chunk.dropLast(2) + "いっ"
                    ones == 8 -> chunk.dropLast(2) + "はっ"
                    // A tens digit with no ones leaves the chunk ending in じゅう, three kana, which
                    // becomes じゅっ: 10 gives じゅっちょう, 20 gives にじゅっちょう. A round hundred such as 100
                    // keeps ひゃく.
                    ones == 0 && g[i] / 10 % 10 > 0 -> chunk.dropLast(3) + "じゅっ"
                    else -> chunk
                }
            }
            s.append(chunk).append(GROUP_KANA[i])
        }
        return s.toString()
    }

    /** Ввод из цифр — в число, null если мусор. Пробелы и разделители разрядов не мешают. */
    fun parse(s: String): Long? {
        // пробелы, запятые, точки и апострофы — группировка разрядов
        val t = s.filterNot { it.isWhitespace() || it == ',' || it == '.' || it == '\'' }
            // полноширинные → обычные (４５６ = 456)
            .map { if (it in '０'..'９') it - ('０' - '0') else it }.joinToString("")
        // At most sixteen digits, so toLong cannot overflow a Long.
        if (t.isEmpty() || t.length > 16) return null
        if (!t.all(Char::isDigit)) return null
        return t.toLong().takeIf { it <= MAX }
    }

    /** Чтение дня месяца: исключение из таблицы, иначе число + にち. */
    fun dayReading(d: Int): String {
        Counters.readingShifts["日"]?.firstOrNull { it.first == d.toString() }?.let { return it.second }
        // The fallback changes a final 7 or 9 to the old reading: 17 gives じゅうしちにち, 19 gives
        // じゅうくにち.
        return oldOnes(kana(d.toLong())) + "にち"
    }

    /**
     * ..なな → ..しち и ..きゅう → ..く: в днях месяца эти цифры читаются по-старому.
     */
    private fun oldOnes(k: String): String = when {
        k.endsWith("なな") -> k.dropLast(2) + "しち"
        k.endsWith("きゅう") -> k.dropLast(3) + "く"
        else -> k
    }

    /** Чтение месяца: исключение из таблицы, иначе число + がつ. */
    fun monthReading(m: Int): String {
        Counters.readingShifts["月"]?.firstOrNull { it.first == m.toString() }?.let { return it.second }
        // Unlike dayReading, there is no oldOnes step here.
        return kana(m.toLong()) + "がつ"
    }

    /** Читается ли день не по простому правилу. */
    fun dayIrregular(d: Int): Boolean {
        if (Counters.readingShifts["日"]?.any { it.first == d.toString() } == true) return true
        // окончания на 7 и 9 читаются по-старому: しち, く
        if (d > 10 && (d % 10 == 7 || d % 10 == 9)) return true
        return false
    }

    fun monthIrregular(m: Int): Boolean =
        Counters.readingShifts["月"]?.any { it.first == m.toString() } == true

    /** Год эры иероглифами; первый год пишется как 元年. */
    fun eraYearKanji(y: Int): String = if (y == 1) "元年" else "${y}年"

    /** Чтение года эры; первый год — がんねん. */
    fun eraYearKana(y: Int): String {
        if (y == 1) return "がんねん"
        val k = kana(y.toLong())
        // Drops the final ん: 4 gives よねん, 14 gives じゅうよねん.
        val nen = if (k.endsWith("よん")) k.dropLast(1) else k // よんねん→よねん
        return nen + "ねん"
    }

    /** Эры, в которые попадает год (на стыке — две), вместе с годом эры. */
    fun toEra(year: Int): List<Pair<Era, Int>> =
        eras.filter { year >= it.start && (it.end == null || year <= it.end) }
            .map { it to year - it.start + 1 }

    /**
     * R5, H8, 令和3年 → (эра, год эры); null — если это не год эры.
     * Голую букву эры без цифр не принимаем.
     */
    fun parseEra(s: String): Pair<Era, Int>? {
        // 年 is removed wherever it occurs, so 令和3年 and 令和3 parse the same way.
        val t = s.trim().replace(" ", "").replace("年", "")
        // The one-letter form needs 元 or digits after it, so a bare "H" or a letter followed by
        // text is rejected.
        val era = eras.firstOrNull { t.startsWith(it.kanji) || t.startsWith(it.kana)
            || t.startsWith(it.latin, true) || t.startsWith(it.latinPlain, true)
            || (t.isNotEmpty() && t[0].uppercaseChar() == it.letter
                && t.drop(1).let { r -> r == "元" || (r.isNotEmpty() && r.all(Char::isDigit)) })
        } ?: return null
        // The checks run in the same order as the match above, so the prefix removed is the one
        // that matched.
        val rest = when {
            t.startsWith(era.kanji) -> t.removePrefix(era.kanji)
            t.startsWith(era.kana) -> t.removePrefix(era.kana)
            t.startsWith(era.latin, true) -> t.drop(era.latin.length)
            t.startsWith(era.latinPlain, true) -> t.drop(era.latinPlain.length)
            else -> t.drop(1)
        }.removePrefix(".")
        // Zero, negative or non-numeric years give null. A year past the era's end still passes;
        // inEra checks that.
        val y = if (rest == "元") 1
            else rest.map { if (it in '０'..'９') it - ('０' - '0') else it }
                .joinToString("").toIntOrNull() ?: return null
        return if (y >= 1) era to y else null
    }

    /**
     * Heisei 31 gives 1989 + 31 − 1 = 2019.
     */
    fun fromEra(era: Era, y: Int): Int = era.start + y - 1
    /**
     * Heisei 31 (2019) is in the era; Heisei 32 is not.
     */
    fun inEra(era: Era, y: Int): Boolean = era.end == null || fromEra(era, y) <= era.end

}
