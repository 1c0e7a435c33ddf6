package com.example.verbtrainer

/**
 * Losowe okno 800 rzeczowników: start losowany między najmniejszym id
 * a (największe id - 1000), gdy rozpiętość id przekracza 1000; inaczej
 * od najmniejszego id.
 */
suspend fun QuizViewModel.randomNounWindow(): List<WordEntity> {
    val lo = wordDao.minWordId() ?: 0
    val hi = wordDao.maxWordId() ?: 0
    // With ids 1..5000, start falls in 1..4000; the check keeps this range non-empty.
    val start =
        if (hi - lo > 1000) {
            (lo..(hi - 1000)).random()
        } else {
            lo
        }
    return wordDao.nounsFromId(start, 800)
}
