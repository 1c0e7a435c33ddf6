package com.example.verbtrainer

/**
 * Находит существительное по паре написание+чтение; если такой пары в БД нет —
 * берёт первую запись по одному написанию.
 */
suspend fun QuizViewModel.nounForWordReading(word: String, reading: String): NounEntity? {
    // An exact reading match wins; otherwise any entry with this spelling is used, even with
    // another reading.
    val entity = wordDao.entryByWordReading(word, reading) ?: wordDao.getByWord(word)
    return entity?.toNoun()
}
