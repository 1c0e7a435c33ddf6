package com.example.verbtrainer

/** Loads a kanji card: the kanji row, its components and their part info, the words
 *  containing it (each with the reading segment for the kanji), the word count and
 *  the kanji metadata. */
internal suspend fun loadKanjiCard(model: QuizViewModel, kanji: String): KanjiCardData {
    val dao = model.wordDao
    val row = dao.kanjiByChar(kanji)
    // extra lists parts joined by "+", so " A + B " gives [A, B]. A missing row or blank extra
    // gives no parts.
    val parts = (row?.extra ?: "").split("+").map { it.trim() }.filter { it.isNotEmpty() }
    // A kanji without listed parts may be a radical variant form; RadicalForms gives its parent form.
    val variant = if (parts.isEmpty()) RadicalForms.variantOf(kanji) else null
    val parents = parts.mapNotNull { RadicalForms.of(it)?.parent }.filter { it.isNotEmpty() }
    // One bulk kanji lookup resolves the direct parts, their parents and the
    // variant's parent, instead of a query per char.
    val lookup = (parts + parents + listOfNotNull(variant?.parent)).filter { it.isNotEmpty() }.distinct()
    // Skips the query when there is nothing to look up.
    val rowFor = if (lookup.isEmpty()) emptyMap() else dao.kanjiRowsIn(lookup).associateBy { it.word }
    val partInfo = parts.distinct().mapNotNull { model.partInfoFor(it, rowFor) }.associateBy { it.ch }
    val variantInfo = variant?.let { model.partInfoFor(it.form, rowFor, variant) }
    val wordRows = dao.wordsWithKanji(kanji, 300)
    // An empty kanji string leaves kc null, so no readings are computed and each row's reading
    // segment is null.
    val kc = kanji.firstOrNull()
    val readingIn = if (kc != null) model.kanjiReadings(wordRows) else emptyMap()
    val words = wordRows.map { n ->
        val item = n.toWordItem()
        KanjiWordRow(item, kc?.let { c -> KanjiReadingSplit.readingIn(n.word, n.reading, c) { readingIn[it].orEmpty() } })
    }
    // The count comes from its own query, so it can exceed the 300 rows listed.
    return KanjiCardData(kanji, row?.toKanji(), words, dao.countWordsWithKanji(kanji),
        KanjiMetaStore.get(model.getApplication(), kanji), parts, partInfo, variantInfo)
}
