/*
 * Holds a fixed reference table of the Japanese demonstrative series, with one KosoadoRow per
 * category. Each row gives four forms in the same column order as its Russian and English glosses,
 * plus one example sentence with translations. count totals the forms across all rows.
 */
package com.example.verbtrainer

/**
 * Таблица こ/そ/あ/ど.
 */
object Kosoado {
    /**
     * Each words list has four entries, one per " · "-separated gloss part. Only the direction row
     * fills casual; the others keep the empty default. exWord always appears verbatim inside exJp.
     */
    val rows = listOf(
        KosoadoRow("Предмет", "Thing", "это · то · вон то · что?",
            "this · that · that over there · which?",
            listOf("これ", "それ", "あれ", "どれ"),
            exJp = "これは私（わたし）の本（ほん）です。",
            exWord = "これ", exRu = "Это моя книга.", exEn = "This is my book."),
        KosoadoRow("+ существительное", "+ noun", "этот · тот · вон тот · какой?",
            "this … · that … · that … over there · which …?",
            listOf("この", "その", "あの", "どの"),
            exJp = "この店（みせ）は安（やす）いです。",
            exWord = "この", exRu = "Этот магазин недорогой.", exEn = "This shop is cheap."),
        KosoadoRow("Место", "Place", "здесь · там · вон там · где?",
            "here · there · over there · where?",
            listOf("ここ", "そこ", "あそこ", "どこ"),
            exJp = "駅（えき）はあそこです。",
            exWord = "あそこ", exRu = "Станция вон там.", exEn = "The station is over there."),
        KosoadoRow("Сторона, вежливо", "Direction, polite", "сюда · туда · вон туда · куда? который?",
            "this way · that way · over there · which way?",
            listOf("こちら", "そちら", "あちら", "どちら"),
            casual = listOf("こっち", "そっち", "あっち", "どっち"),
            exJp = "こちらへどうぞ。", exWord = "こちら",
            exRu = "Сюда, пожалуйста.", exEn = "This way, please."),
        KosoadoRow("Образ действия", "Manner", "так · так · вот так · как?",
            "like this · like that · like that · how?",
            listOf("こう", "そう", "ああ", "どう"),
            exJp = "私（わたし）もそう思（おも）います。",
            exWord = "そう", exRu = "Я тоже так думаю.", exEn = "I think so too."),
        KosoadoRow("Какой именно", "Kind", "такой · такой · вот такой · какой?",
            "this kind · that kind · that kind · what kind?",
            listOf("こんな", "そんな", "あんな", "どんな"),
            exJp = "どんな音楽（おんがく）が好（す）きですか。",
            exWord = "どんな", exRu = "Какую музыку вы любите?", exEn = "What kind of music do you like?")
    )

    /**
     * Counts only the words lists, not the casual ones, and is recomputed on every read. Six rows
     * of four give 24.
     */
    val count: Int get() = rows.sumOf { it.words.size }
}
