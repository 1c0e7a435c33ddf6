package com.example.verbtrainer

// Auto-pronounces the lexicon prompt of a new task. Speaks only when auto-speak is on and the
// quiz tab is still active after a short delay; the flag is consumed so each task is spoken once.
suspend fun autoSpeakLexicon(
    vm: QuizViewModel,
    speech: String,
) {
    if (!vm.lexAutoSpeak) return
    if (!vm.quizTabActive) return
    kotlinx.coroutines.delay(250)
    // Checked again after the delay, so leaving the tab during the wait suppresses speech.
    if (!vm.quizTabActive) return
    if (!vm.consumeLexAutoSpeak()) return
    if (speech.isNotBlank()) JapaneseTts.speak(speech, speech)
}
