package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Открывает карточку счётчика; если слова нет в БД — собирает синтетическое существительное категории «ctr». */
suspend fun QuizViewModel.openReferenceCounterCard(entry: QuizViewModel.CounterEntry) {
    // The lookup runs on the IO dispatcher so the database read stays off the calling thread.
    val row = withContext(Dispatchers.IO) { loadReferenceCounterRow(this@openReferenceCounterCard, entry) }
    // Without a database row, the card still opens with a noun built from the entry's own fields.
    val noun = row?.toNoun() ?: NounEntity(
        kanji = entry.word, reading = entry.reading, pos = "ctr",
        jlptLevel = entry.level, translationRu = entry.senseRu, translationEn = entry.senseEn,
        pitchAccent = entry.pitch,
    )
    openNounCard(noun)
}
