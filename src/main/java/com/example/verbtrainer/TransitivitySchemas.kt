package com.example.verbtrainer

/**
 * The common shapes of 自動詞/他動詞 pairs (上がる/上げる, 開く/開ける, 割れる/割る, 壊れる/壊す …).
 * [TrSchema.vi] and [TrSchema.vt] hold the endings in romaji ("aru" / "eru"); pairs that follow no
 * shape are listed by reading in the last schema.
 */
object TransitivitySchemas {

    // Vowel positions in a kana row.
    private const val A = 0
    private const val I = 1
    private const val U = 2
    private const val E = 3
    private const val O = 4
    /** No shifting kana: the ending is the literal tail alone. */
    private const val NONE = -1

    /** Kana rows, a-i-u-e-o; わ-row as in modern use (変わる/変える). */
    private val ROWS = listOf(
        "あいうえお", "かきくけこ", "がぎぐげご", "さしすせそ", "ざじずぜぞ", "たちつてと",
        "だぢづでど", "なにぬねの", "はひふへほ", "ばびぶべぼ", "ぱぴぷぺぽ", "まみむめも",
        "らりるれろ", "わいうえを",
    )

    /**
     * A schema with its kana shape: vi = stem + (kana of vowel [viVowel]) + [viTail], vt = stem +
     * (kana of the same row with vowel [vtVowel]) + [vtTail].
     */
    private class Shape(
        val schema: TrSchema,
        val viVowel: Int, val viTail: String,
        val vtVowel: Int, val vtTail: String,
    )

    private fun schema(
        id: String, vi: String, vt: String, ruleRu: String, ruleEn: String,
        exVi: TrExample, exVt: TrExample,
        noteRu: String = "", noteEn: String = "", pairs: List<Pair<String, String>> = emptyList(),
    ) = TrSchema(vi, vt, ruleRu, ruleEn, exVi, exVt, noteRu, noteEn, pairs, id)

    private val SHAPES = listOf(
        Shape(schema("aru_eru", "aru", "eru",
            "Непереходный на -aru, переходный на -eru: тот же слог меняет гласную а → э.",
            "Intransitive in -aru, transitive in -eru: the same syllable changes its vowel a → e.",
            TrExample("ドアが閉まる。", "Дверь закрывается.", "The door closes."),
            TrExample("ドアを閉める。", "Закрываю дверь.", "I close the door.")),
            A, "る", E, "る"),
        Shape(schema("u_eru", "u", "eru",
            "Непереходный — годан на -u, переходный — ичидан на -eru.",
            "Intransitive is a godan verb in -u, transitive an ichidan verb in -eru.",
            TrExample("窓が開く。", "Окно открывается.", "The window opens."),
            TrExample("窓を開ける。", "Открываю окно.", "I open the window.")),
            U, "", E, "る"),
        Shape(schema("eru_u", "eru", "u",
            "Наоборот: непереходный — ичидан на -eru, переходный — годан на -u.",
            "The other way round: intransitive is an ichidan verb in -eru, transitive a godan verb in -u.",
            TrExample("コップが割れる。", "Стакан разбивается.", "The glass breaks."),
            TrExample("コップを割る。", "Разбиваю стакан.", "I break the glass.")),
            E, "る", U, ""),
        Shape(schema("reru_su", "reru", "su",
            "Непереходный на -reru, переходный на -su.",
            "Intransitive in -reru, transitive in -su.",
            TrExample("おもちゃが壊れる。", "Игрушка ломается.", "The toy breaks."),
            TrExample("おもちゃを壊す。", "Ломаю игрушку.", "I break the toy.")),
            NONE, "れる", NONE, "す"),
        Shape(schema("ru_su", "ru", "su",
            "Непереходный на -ru, переходный на -su: る сменяется на す.",
            "Intransitive in -ru, transitive in -su: る becomes す.",
            TrExample("こまが回る。", "Волчок крутится.", "The top spins."),
            TrExample("こまを回す。", "Кручу волчок.", "I spin the top.")),
            NONE, "る", NONE, "す"),
        Shape(schema("eru_yasu", "eru", "yasu",
            "Непереходный на -eru, переходный на -yasu.",
            "Intransitive in -eru, transitive in -yasu.",
            TrExample("ビールが冷える。", "Пиво охлаждается.", "The beer cools."),
            TrExample("ビールを冷やす。", "Охлаждаю пиво.", "I chill the beer.")),
            NONE, "える", NONE, "やす"),
        Shape(schema("eru_asu", "eru", "asu",
            "Непереходный на -eru, переходный на -asu: гласная э → а, и добавляется す.",
            "Intransitive in -eru, transitive in -asu: the vowel e → a, and す is added.",
            TrExample("氷が溶ける。", "Лёд тает.", "The ice melts."),
            TrExample("氷を溶かす。", "Растапливаю лёд.", "I melt the ice.")),
            E, "る", A, "す"),
        Shape(schema("iru_osu", "iru", "osu",
            "Непереходный на -iru, переходный на -osu: гласная и → о.",
            "Intransitive in -iru, transitive in -osu: the vowel i → o.",
            TrExample("子どもが起きる。", "Ребёнок просыпается.", "The child wakes up."),
            TrExample("子どもを起こす。", "Бужу ребёнка.", "I wake the child.")),
            I, "る", O, "す"),
        Shape(schema("u_asu", "u", "asu",
            "Непереходный — годан на -u, переходный на -asu.",
            "Intransitive is a godan verb in -u, transitive in -asu.",
            TrExample("洗濯物が乾く。", "Бельё сохнет.", "The laundry dries."),
            TrExample("洗濯物を乾かす。", "Сушу бельё.", "I dry the laundry.")),
            U, "", A, "す"),
        Shape(schema("iru_asu", "iru", "asu",
            "Непереходный на -iru, переходный на -asu.",
            "Intransitive in -iru, transitive in -asu.",
            TrExample("髪が伸びる。", "Волосы отрастают.", "The hair grows."),
            TrExample("髪を伸ばす。", "Отращиваю волосы.", "I grow my hair.")),
            I, "る", A, "す"),
        Shape(schema("ru_seru", "ru", "seru",
            "Непереходный на -ru, переходный на -seru.",
            "Intransitive in -ru, transitive in -seru.",
            TrExample("子どもが車に乗る。", "Ребёнок садится в машину.", "The child gets into the car."),
            TrExample("子どもを車に乗せる。", "Сажаю ребёнка в машину.", "I put the child in the car.")),
            NONE, "る", NONE, "せる"),
    )

    /** Pairs with no common shape, by reading (vi to vt). */
    private val IRREGULAR = schema("irregular", "", "",
        "Пары без общего правила: их запоминают целиком.",
        "Pairs that follow no common pattern: learn them as they are.",
        TrExample("山が見える。", "Видна гора.", "The mountain can be seen."),
        TrExample("山を見る。", "Смотрю на гору.", "I look at the mountain."),
        noteRu = "見える и 聞こえる — «видно», «слышно»: то, что само попадает в поле зрения или слуха.",
        noteEn = "見える and 聞こえる mean \"to be visible\", \"to be audible\": what comes into sight or hearing by itself.",
        pairs = listOf("みえる" to "みる", "きこえる" to "きく", "はいる" to "いれる", "きえる" to "けす"),
    )

    private fun fits(s: Shape, vi: String, vt: String): Boolean {
        if (!vi.endsWith(s.viTail) || !vt.endsWith(s.vtTail)) return false
        var a = vi.dropLast(s.viTail.length)
        var b = vt.dropLast(s.vtTail.length)
        if (s.viVowel != NONE) {
            if (a.isEmpty() || b.isEmpty()) return false
            val x = a.last()
            val y = b.last()
            if (ROWS.none { it[s.viVowel] == x && it[s.vtVowel] == y }) return false
            a = a.dropLast(1)
            b = b.dropLast(1)
        } else if (a.isEmpty()) {
            return false
        }
        return a == b
    }

    /** The schema a pair of readings (intransitive [viReading], transitive [vtReading]) follows, or null. */
    fun schemaOf(viReading: String, vtReading: String): TrSchema? {
        if ((viReading to vtReading) in IRREGULAR.pairs) return IRREGULAR
        return SHAPES.firstOrNull { fits(it, viReading, vtReading) }?.schema
    }
}
