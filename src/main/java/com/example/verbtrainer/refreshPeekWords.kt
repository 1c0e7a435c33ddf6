package com.example.verbtrainer

import androidx.compose.runtime.MutableState

suspend fun refreshPeekWords(
    vm: QuizViewModel,
    backdropPeek: MutableState<Boolean>,
    peekWords: MutableState<List<String>>
) {
    // Only refresh when the peek view is open
    if (backdropPeek.value) {
        // Assigns a new snapshot list on each call rather than mutating the old one.
        peekWords.value = vm.learnedWordsSnapshot()
    }
}
