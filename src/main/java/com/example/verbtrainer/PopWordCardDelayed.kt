package com.example.verbtrainer

import kotlinx.coroutines.delay

/** С небольшой задержкой снова открывает карточку предыдущего слова. */
suspend fun QuizViewModel.popWordCardDelayed(prev: Any) {
    delay(60)
    // Other types of prev open nothing, but the 60 ms delay still runs.
    when (prev) {
        is VerbConjugation     -> selectedVerbForCard = prev
        is AdjectiveConjugation -> selectedAdjectiveForCard = prev
        is NounEntity          -> selectedNounForCard = prev
    }
}
