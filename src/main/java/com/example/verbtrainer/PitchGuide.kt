/*
 * Holds a bilingual Russian and English reference for Japanese pitch accent, with four accent
 * types, their rules and example words, plus homophone pairs that differ only in accent. typeOf
 * turns a dictionary accent number into a Type using the mora count of the reading, so any Word in
 * types or pairs can be classified on demand. Everything lives in one object whose lists are built
 * at initialisation and never changed afterwards, so callers only read them. No call order is
 * required.
 */
package com.example.verbtrainer

// ============================================================
// Pitch accent (音高アクセント) — справочник типов + пары омонимов.
//
// Слово состоит из мор, каждая мора звучит на высоком (高) или
// низком (低) тоне. Есть 4 базовых типа. Номер слова в словаре (акцент):
//   0 — 平板 heiban      «ровный»
//   1 — 頭高 atamadaka   «высокое начало»
//   n — 中高 nakadaka    «высокая середина», падение после n-й моры
//   n = число мор — 尾高 odaka  «высокий конец» (падает на частице)
// ============================================================

object PitchGuide {

    /**
     * typeOf returns exactly one of these four values, and types holds one TypeInfo for each of
     * them, in the same order.
     */
    enum class Type { HEIBAN, ATAMADAKA, NAKADAKA, ODAKA }

    /**
     * accent is the raw dictionary number, so a Word does not store its Type. Call typeOf(reading,
     * accent) to get it, for example when checking a pair or grouping words.
     */
    data class Word(
        val word: String,
        val reading: String,
        val accent: Int,         // номер в словаре
        val ru: String,
        val en: String,
    )

    /**
     * term and kana give the Japanese name in kanji and in kana. ruleRu and ruleEn explain the
     * contour, and examples should be words whose accent classifies as this type under typeOf.
     */
    data class TypeInfo(
        val type: Type,
        val term: String,
        val kana: String,
        val nameRu: String,
        val nameEn: String,
        val ruleRu: String,
        val ruleEn: String,
        val examples: List<Word>,
    )

    /** Два слова с одной огласовкой, но разным акцентом, и необязательная заметка. */
    data class Pair(
        val a: Word,
        val b: Word,
        val noteRu: String = "",
        val noteEn: String = "",
    )

    /** Тип акцента по номеру и числу мор в чтении. */
    fun typeOf(reading: String, accent: Int): Type {
        /**
         * n is the number of morae that splitMorae returns, not the String length. The ODAKA and
         * NAKADAKA split depends on comparing the accent with this count.
         */
        val n = splitMorae(reading).size
        /**
         * The branch order matters. Accent 1 is tested before accent >= n, so a one-mora word with
         * accent 1 becomes ATAMADAKA, not ODAKA. With n = 3, accent 0 gives HEIBAN, 1 gives
         * ATAMADAKA, 2 gives NAKADAKA and 3 gives ODAKA.
         */
        return when {
            // Negative numbers also fall into HEIBAN, so no out-of-range accent reaches the other
            // branches.
            accent <= 0   -> Type.HEIBAN
            accent == 1   -> Type.ATAMADAKA
            // Any accent above the mora count is also treated as ODAKA. With n = 4, accent 4 or 5
            // gives ODAKA and accent 3 gives NAKADAKA. If the reading yields zero morae, every
            // accent of 2 or more lands here.
            accent >= n   -> Type.ODAKA
            else          -> Type.NAKADAKA
        }
    }

    /**
     * Entries follow the enum order: HEIBAN, ATAMADAKA, NAKADAKA, ODAKA. The ODAKA rule explains
     * why some pairs below sound alike inside the word. A two-mora word with accent 2 is ODAKA and
     * one with accent 0 is HEIBAN, so only a following particle separates them.
     */
    val types: List<TypeInfo> = listOf(
        TypeInfo(
            Type.HEIBAN, "平板", "へいばん",
            "ровный",
            "flat",
            "Первая мора низкая, дальше тон поднимается и не падает – и на частице "
            + "после слова тоже остаётся высоким. Номер в словаре – 0.",
            "The first mora is low, then the pitch rises and never falls – it stays high "
            + "on the particle after the word as well. Dictionary number: 0.",
            listOf(
                Word("水", "みず", 0, "вода", "water"),
                Word("学生", "がくせい", 0, "студент", "student"),
                Word("友達", "ともだち", 0, "друг", "friend"),
            ),
        ),
        TypeInfo(
            Type.ATAMADAKA, "頭高", "あたまだか",
            "высокое начало", "high start",
            "Высокая только первая мора, со второй тон падает и больше не поднимается. Номер – 1.",
            "Only the first mora is high; the pitch drops from the second one and stays low. Number: 1.",
            listOf(
                Word("雨", "あめ", 1, "дождь", "rain"),
                Word("猫", "ねこ", 1, "кошка", "cat"),
                Word("テレビ", "テレビ", 1, "телевизор", "TV"),
            ),
        ),
        TypeInfo(
            Type.NAKADAKA, "中高", "なかだか",
            "высокая середина", "high middle",
            "Низкое начало, подъём, а падение – ВНУТРИ слова, до последней моры. "
            + "Номер – та мора, после которой тон падает.",
            "Low start, a rise, and the fall comes INSIDE the word, before its last mora. "
            + "The number is the mora after which the pitch falls.",
            listOf(
                Word("お菓子", "おかし", 2, "сладости", "sweets"),
                Word("先生", "せんせい", 3, "учитель", "teacher"),
            ),
        ),
        TypeInfo(
            Type.ODAKA, "尾高", "おだか",
            "высокий конец", "high end",
            "Внутри слова звучит как ровный: низкое начало и подъём до конца. Разница – на "
            + "частице: после 尾高 она падает, после 平板 остаётся высокой. Номер равен "
            + "числу мор.",
            "Inside the word it sounds flat: a low start and a rise to the end. "
            + "The difference is on the particle: after 尾高 it falls, after 平板 it stays high. "
            + "The number equals the mora count.",
            listOf(
                Word("山", "やま", 2, "гора", "mountain"),
                Word("犬", "いぬ", 2, "собака", "dog"),
                Word("弟", "おとうと", 4, "младший брат", "younger brother"),
            ),
        ),
    )

    /** Тренировочный набор: пары слов с одинаковым чтением, различающиеся только акцентом. */
    val pairs: List<Pair> = listOf(
        Pair(
            Word("箸", "はし", 1, "палочки для еды", "chopsticks"),
            Word("橋", "はし", 2, "мост", "bridge"),
            "Третье слово – 端 «край», ровный (0): 端が звучит как 橋 внутри слова, "
            + "но частица остаётся высокой.",
            "The third one is 端 «edge», flat (0): 端が sounds like 橋 inside the word, "
            + "but the particle stays high.",
        ),
        Pair(
            Word("花", "はな", 2, "цветок", "flower"),
            Word("鼻", "はな", 0, "нос", "nose"),
            "Само слово звучит одинаково – различает только частица: 花が падает на が, 鼻が нет.",
            "The word itself sounds the same – only the particle tells them apart: "
            + "花が falls on が, 鼻が does not.",
        ),
        Pair(
            Word("神", "かみ", 1, "бог", "god"),
            Word("紙", "かみ", 2, "бумага", "paper"),
            "髪 «волосы» звучит как 紙 (тоже 2).",
            "髪 «hair» sounds like 紙 (also 2).",
        ),
        Pair(
            Word("秋", "あき", 1, "осень", "autumn"),
            Word("空き", "あき", 0, "свободное место", "vacancy"),
        ),
        Pair(
            Word("白", "しろ", 1, "белый цвет", "white"),
            Word("城", "しろ", 0, "замок", "castle"),
        ),
        Pair(
            Word("下", "した", 0, "низ", "below"),
            Word("舌", "した", 2, "язык (орган)", "tongue"),
        ),
        Pair(
            Word("番", "ばん", 1, "очередь, номер", "turn, number"),
            Word("晩", "ばん", 0, "вечер", "evening"),
        ),
        Pair(
            Word("飼う", "かう", 1, "держать (животное)", "to keep (a pet)"),
            Word("買う", "かう", 0, "покупать", "to buy"),
        ),
        Pair(
            Word("切る", "きる", 1, "резать", "to cut"),
            Word("着る", "きる", 0, "надевать", "to wear"),
        ),
        Pair(
            Word("春", "はる", 1, "весна", "spring"),
            Word("貼る", "はる", 0, "клеить", "to stick"),
        ),
        Pair(
            Word("暑い", "あつい", 2, "жаркий", "hot (weather)"),
            Word("厚い", "あつい", 0, "толстый", "thick"),
            "熱い «горячий» звучит как 暑い (тоже 2) – их различает только запись.",
            "熱い «hot to the touch» sounds like 暑い (also 2) – only the spelling differs.",
        ),
        Pair(
            Word("晴れる", "はれる", 2, "проясняться", "to clear up"),
            Word("腫れる", "はれる", 0, "опухать", "to swell"),
        ),
        Pair(
            Word("電気", "でんき", 1, "электричество", "electricity"),
            Word("伝記", "でんき", 0, "биография", "biography"),
        ),
        Pair(
            Word("記者", "きしゃ", 1, "журналист", "reporter"),
            Word("汽車", "きしゃ", 2, "поезд", "train"),
        ),
        Pair(
            Word("以外", "いがい", 1, "кроме", "except"),
            Word("意外", "いがい", 0, "неожиданный", "unexpected"),
        ),
        Pair(
            Word("幼児", "ようじ", 1, "малыш", "infant"),
            Word("用事", "ようじ", 0, "дело", "errand"),
        ),
    )
}
