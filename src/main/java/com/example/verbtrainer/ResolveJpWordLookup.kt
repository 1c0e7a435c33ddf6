package com.example.verbtrainer

private fun hasKanji(s: String) = s.any { c -> isKanjiLike(c) }

/**
 * Разбирает слово в тексте по позиции и собирает для него словарные записи.
 * Возвращает null, если слово не найдено.
 */
suspend fun QuizViewModel.resolveJpWordLookup(
    text: String,
    index: Int,
    kanaByWordOnly: Boolean,
    readingHint: String?,
): ResolvedWord? {
    val resolved = JpWordResolver.resolveAt(text, index, wordDao) ?: return null
    // В этом режиме кана на поверхности при словарной форме с кандзи не принимается.
    if (kanaByWordOnly && !hasKanji(resolved.surface) && hasKanji(resolved.word)) return null
    // Dropping others here also skips the reading-based lookup below, so only exact-word entries
    // are used.
    val wholeCtx = if (kanaByWordOnly) resolved.copy(others = emptyList()) else resolved
    val c = canonicalize(wholeCtx)
    val lookupKey = c.word
    val exact = wordDao.entriesByWord(lookupKey)
    // Entries by reading are fetched only when alternatives exist.
    val readingExtra: List<WordEntity> = if (c.others.isEmpty()) {
        emptyList()
    } else {
        wordDao.entriesByReading(c.reading)
    }
    val expanded = exact + readingExtra
    // Подсказка прочтения: если она не совпала, берём запись с подходящим прочтением.
    val hintHira = readingHint?.let { KanaRomaji.toHiragana(it) }?.takeIf { it.isNotBlank() }
    // Both readings go through toHiragana, so the hint is compared in one script.
    val matched = if (hintHira != null && KanaRomaji.toHiragana(c.reading) != hintHira)
        expanded.firstOrNull { KanaRomaji.toHiragana(it.reading) == hintHira } else null
    val entry = if (matched != null) {
        c.copy(
            word = matched.word, reading = matched.reading,
            ru = matched.translationRu,
            en = matched.translationEn, type = matched.type,
            subtype = matched.subtype, extra = matched.extra,
            pitchAccent = matched.pitchAccent,
        )
    } else c
    // && binds before ||, so the lookup counts as found when the hint equals the final reading,
    // the reading came from context, or no kanji appear.
    val lookupOk = hintHira != null && KanaRomaji.toHiragana(entry.reading) == hintHira ||
        entry.contextReading || !(hasKanji(entry.surface) || hasKanji(entry.word))
    return entry.copy(
        entries = buildEntries(expanded, entry.word, entry.reading, lookupOk),
        entryOrigin = if (lookupOk) EntryOrigin.TEXT else EntryOrigin.NONE,
    )
}
