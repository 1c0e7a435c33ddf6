package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    // ── Language ───────────────────────────────────────────────────────────────
    internal var uiLang: AppLanguage = AppLanguage.EN

    private val testSelectedLevels = mutableStateListOf<String>()

    fun loadNextQuestion() {
        viewModelScope.launch {
            // Selected levels; N5 when none are selected.
            val levels = if (testSelectedLevels.isEmpty()) listOf("N5") else testSelectedLevels
            // Never show the same word back-to-back, in any pick order.
            val prevKey = currentConjugation?.entity?.infinitive ?: currentAdjConjugation?.entity?.kanji
            fun usable(type: String, key: String) = key != prevKey && conjServable(type, key)

            suspend fun drawVerb(favUnfav: Int, ru: Boolean, levels: List<String>): VerbEntity? =
                withContext(Dispatchers.IO) { drawVerbEntity(getApplication<Application>(), favUnfav, ru, levels) }

            suspend fun drawAdj(favUnfav: Int, ru: Boolean, levels: List<String>): AdjectiveEntity? =
                withContext(Dispatchers.IO) { drawAdjEntity(getApplication<Application>(), favUnfav, ru, levels) }

            /** Draws up to four verbs, skipping the previous word and verbs without available forms;
             *  an empty draw gives null. After that, one more draw is taken as is. */
            suspend fun pickVerb(favUnfav: Int, ru: Boolean, levels: List<String>): VerbEntity? {
                repeat(4) {
                    // An empty draw means nothing matches the filters, so retrying cannot help and
                    // null is returned at once.
                    val v = drawVerb(favUnfav, ru, levels) ?: return null
                    if (v.infinitive != prevKey && verbFormsAvailable(v.reading)) return v
                }
                // After four rejected draws this fifth draw is returned unchecked. It may repeat
                // the previous word or lack forms, but a small pool still yields a question
                // instead of the empty state.
                return drawVerb(favUnfav, ru, levels)
            }

            /** Draws up to four adjectives, skipping the previous word; then one more draw as is. */
            suspend fun pickAdj(favUnfav: Int, ru: Boolean, levels: List<String>): AdjectiveEntity? {
                repeat(4) {
                    val a = drawAdj(favUnfav, ru, levels) ?: return null
                    if (a.kanji != prevKey) return a
                }
                return drawAdj(favUnfav, ru, levels)
            }

            fun noWords() {
                currentConjugation = null
                currentAdjConjugation = null
                quizNoWords = true
            }

            fun showVerb(v: VerbEntity) {
                currentQuizKind = QuizKind.VERB
                currentConjugation = VerbGenerator.conjugate(v)
                // Clearing the adjective side keeps prevKey unambiguous on the next call.
                currentAdjConjugation = null
                currentFormType = randomVerbForm(v)
                if (quizMode == QuizMode.CLOZE) applyClozeVerb()
            }

            fun showAdj(a: AdjectiveEntity) {
                currentQuizKind = QuizKind.ADJECTIVE
                currentAdjConjugation = AdjectiveGenerator.conjugate(a)
                currentConjugation = null
                currentAdjFormType = randomAdjForm()
                if (quizMode == QuizMode.CLOZE) applyClozeAdj()
            }

            // Reset the per-question UI state before the next word loads.
            userAnswer = ""; checked = false; quizSkipped = false; quizMistake = null
            markShown("conj"); quizPeeked = false; quizNoWords = false; clozeSentence = null

            // 1. SRS-due conjugation item, else a ripe lapse; only while the SRS queue is on.
            val pick = if (srsQueueOn) {
                val now = System.currentTimeMillis()
                val due = withContext(Dispatchers.IO) { pickDue(getApplication<Application>(), now) }
                // Due items are tried first. Ripe lapses are consulted only when no due item
                // passes usable().
                due.firstOrNull { usable(it.itemType, it.itemKey) }?.let { it.itemType to it.itemKey }
                    ?: ripeLapses(false).firstOrNull { (type, key) -> usable(type, key) }
            } else null
            if (pick != null) {
                val (type, key) = pick
                if (type == "verb") showVerb(allVerbs.first { it.infinitive == key })
                else showAdj(allAdjectives.first { it.kanji == key })
                // A scheduled item replaces the random pick for this question.
                return@launch
            }

            // 2. Fall back to a random pick from the selected pool.
            // Balanced 50/50 between verbs and adjectives whenever both are selected; in
            // review-only mode with both selected, an empty draw falls back to the other kind.
            val both = quizWordTypes.contains(WordType.VERBS) && quizWordTypes.contains(WordType.ADJECTIVES)
            val drawVerb = when {
                // This gives an even chance: 0 draws a verb and 1 draws an adjective.
                both -> (0..1).random() == 0
                quizWordTypes.contains(WordType.ADJECTIVES) -> false
                else -> true
            }
            val ru = uiLang == AppLanguage.RU
            // 1 when any favorite status is allowed, otherwise 0.
            val favUnfav = if (quizFavStatus == "all") 1 else 0  // "all" = any favorite status
            if (!drawVerb) {
                pickAdj(favUnfav, ru, levels)?.let { showAdj(it); return@launch }
                // No eligible adjective: only review-only mode with both kinds selected
                // falls back to verbs; otherwise show the empty state.
                if (!quizReviewOnly || !both) { noWords(); return@launch }
                pickVerb(favUnfav, ru, levels)?.let { showVerb(it) } ?: noWords()
            } else {
                pickVerb(favUnfav, ru, levels)?.let { showVerb(it); return@launch }
                if (!quizReviewOnly || !both) { noWords(); return@launch }
                pickAdj(favUnfav, ru, levels)?.let { showAdj(it) } ?: noWords()
            }
        }
    }
}
