package com.example.verbtrainer

const val DICT_FOLD_MIN_GROUP = 3
const val DICT_FOLD_MIN_TAIL = 2
const val DICT_FREQ_TIEBREAK = true

private const val SENSE_SEPARATORS = ""

fun formatCount(n: Int): String = if (n > 1000) ">" + n / 1000 + "" else n.toString()

fun singleKanji(word: String): String? {
    val w = word.trim()
    return if (w.length == 1 && isIdeograph(w[0])) w else null
}

private fun stripParens(m: String): String {
    // Removes balanced parentheticals; an unbalanced string is returned unchanged.
    val sb = StringBuilder(m.length); var dep = 0
    for (c in m) when (c) {
        '(' -> dep++
        ')' -> if (dep > 0) dep-- else sb.append(c)
        else -> if (dep == 0) sb.append(c)
    }
    if (dep != 0) return m
    return sb.toString().split(*charArrayOf()).filter { it.isNotBlank() }.joinToString(" ").trim(*charArrayOf())
}

private fun splitSensesOutsideParens(tr: String): List<String> {
    val out = mutableListOf<String>(); val cur = StringBuilder(); var dep = 0
    for (c in tr) {
        when (c) { '(', '（' -> dep++; ')', '）' -> if (dep > 0) dep--; else -> {} }
        if (dep == 0 && SENSE_SEPARATORS.contains(c)) { out.add(cur.toString()); cur.setLength(0) } else cur.append(c)
    }
    if (dep != 0) return tr.split(*SENSE_SEPARATORS.toCharArray())
    out.add(cur.toString()); return out
}

private fun rankFields(item: WordItem): RankFields {
    val kanji: String; val reading: String; val romaji: String; val ru: String; val en: String
    when (item) {
        is WordItem.Verb -> { kanji = item.e.infinitive; reading = item.e.reading; romaji = item.e.romaji; ru = item.e.translationRu; en = item.e.translationEn }
        is WordItem.Adj  -> { kanji = item.e.kanji; reading = item.e.reading; romaji = ""; ru = item.e.translationRu; en = item.e.translationEn }
        is WordItem.Noun -> { kanji = item.e.kanji; reading = item.e.reading; romaji = item.e.romaji; ru = item.e.translationRu; en = item.e.translationEn }
        is WordItem.Kanji -> { kanji = item.e.kanji; reading = item.e.onyomi + " " + item.e.kunyomi; romaji = ""; ru = item.e.meaningRu; en = item.e.meaningEn }
    }
    val meanings = ArrayList<RankMeaning>()
    // Each non-empty sense is indexed under its full text and, when it contains parentheses,
    // also under its paren-stripped text with the same index. The index counts senses within
    // one translation, so RU and EN indices overlap.
    for (tr in listOf(ru, en)) {
        var part = 0
        for (seg in splitSensesOutsideParens(tr)) {
            val m = seg.trim().lowercase(); if (m.isEmpty()) continue
            meanings.add(RankMeaning(m, part))
            if (m.indexOf('(') >= 0) { val s = stripParens(m); if (s.isNotEmpty() && s != m) meanings.add(RankMeaning(s, part)) }
            part++
        }
    }
    return RankFields(kanji.lowercase(), reading.lowercase(),
        romaji.lowercase(),
        reading.lowercase().split(*charArrayOf()).map { it.trim() }.filter { it.isNotEmpty() },
        meanings,
        (ru + " " + en).lowercase())
}

/**
 * Smart-ranking TIER of [item] for [queryRaw]: 0 exact, 1 a whole meaning sense equals the
 * query, 2 starts-with, 3 a meaning sense starts with the query, 4 substring, 5 translation-
 * substring, 9 = doesn't match (also for a blank query). Lower rank = better. The query is
 * matched against both the RU+EN translation fields and the word's own kanji/reading/romaji,
 * with kana also compared in swapped form.
 */
fun matchRank(item: WordItem, queryRaw: String): Int {
    val q = queryRaw.trim().lowercase(); if (q.isEmpty()) return 9
    val f = rankFields(item)
    val flip = KanaRomaji.swapKana(q)
    val exact = q == f.k || flip == f.k ||
        f.readings.any { it == q || it == flip } ||
        (f.ro.isNotEmpty() && q == f.ro)
    val starts = f.k.startsWith(q) || f.k.startsWith(flip) ||
        f.readings.any { it.startsWith(q) || it.startsWith(flip) } ||
        (f.ro.isNotEmpty() && f.ro.startsWith(q))
    val contains = f.k.contains(q) || f.k.contains(flip) || f.r.contains(q) || f.r.contains(flip) ||
        (f.ro.isNotEmpty() && f.ro.contains(q))
    return when {
        exact -> 0
        f.meanings.any { it.text == q } -> 1   // a whole sense equals the query
        starts -> 2
        f.meanings.any { it.text.startsWith(q) } -> 3   // a sense starts with the query
        contains -> 4
        f.trAll.contains(q) -> 5
        else -> 9
    }
}

/** Sort sentinel: "this item does NOT contain the query in its meaning" — sorts after every real sense index. */
const val MEANING_IDX_NONE = 99

/** Meaning-precedence sort key: the lowest sense index (within its translation) among the senses
 *  containing the query, or [MEANING_IDX_NONE] when no sense contains it or the query is blank. */
fun matchMeaningIdx(item: WordItem, queryRaw: String): Int {
    val q = queryRaw.trim().lowercase(); if (q.isEmpty()) return MEANING_IDX_NONE
    var best = MEANING_IDX_NONE
    for (m in rankFields(item).meanings)
        if (m.text.contains(q)) best = minOf(best, m.idx)
    return best
}

// ---- Output-only homograph grouping ----------------------
// "homograph" = same written form, distinct reading.
/**
 * Groups adjacent entries of [list] with the same headword. A group folds when it has at least
 * [minGroup] non-kanji entries, at least [minTail] of them without a JLPT level, and at least one
 * of them with a level: its kanji rows and leveled entries are emitted as rows, followed by one
 * fold entry carrying the unleveled ones. Other groups pass through as rows. [list] must be in
 * display order, since only adjacent equal headwords are grouped.
 */
fun foldHomographs(list: List<WordItem>, minGroup: Int = DICT_FOLD_MIN_GROUP, minTail: Int = DICT_FOLD_MIN_TAIL): List<DictEntry> {
    val out = ArrayList<DictEntry>(list.size)
    var i = 0
    while (i < list.size) {
        val w = list[i]; val word = w.wordText
        var j = i + 1
        while (j < list.size && list[j].wordText == word) j++
        val group = list.subList(i, j)
        val group2 = group.filter { it !is WordItem.Kanji }   // kanji-form rows always render
        val tail = group2.filter { it.jlptLevel.isBlank() }   // readings with no recorded level
        // Fold only when at least one non-kanji entry has a level.
        if (group2.size >= minGroup && tail.size >= minTail && group2.any { it.jlptLevel.isNotBlank() }) {
            out.addAll(group.filter { it is WordItem.Kanji || it.jlptLevel.isNotBlank() }.map { DictEntry.Row(it) })
            out.add(DictEntry.Fold(word, tail))
        } else {
            out.addAll(group.map { DictEntry.Row(it) })
        }
        i = j
    }
    return out
}

/** Shortest headword, reading, romaji or sense length that contains the query (kana also in
 *  swapped form for headword and readings). No string qualifies, or the query is blank → 999. */
fun matchLen(item: WordItem, queryRaw: String): Int {
    val q = queryRaw.trim().lowercase(); if (q.isEmpty()) return 999
    val f = rankFields(item); val flip = KanaRomaji.swapKana(q)
    var best = 999
    if (f.k.contains(q) || f.k.contains(flip)) best = minOf(best, f.k.length)
    for (rd in f.readings) if (rd.contains(q) || rd.contains(flip)) best = minOf(best, rd.length)
    if (f.ro.isNotEmpty() && f.ro.contains(q)) best = minOf(best, f.ro.length)
    for (m in f.meanings) if (m.text.contains(q)) best = minOf(best, m.text.length)
    return best
}
