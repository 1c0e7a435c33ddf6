package com.example.verbtrainer

/**
 * Дельта-апдейт: применяем изменения словаря к Room, если это возможно.
 */
private suspend fun QuizViewModel.updateFromServerResult(
    localCount: Int
): DictionaryUpdater.DeltaResult? {
    // localCount goes to the updater, and each progress value is passed to setUpdateProgress.
    return DictionaryUpdater.applyDeltaIfPossible(
        dao = wordDao,
        local = localCount,
        onPhase = { updateProgress = it }
    )
}
