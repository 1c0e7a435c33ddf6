package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var prefs: SharedPreferences
    private lateinit var wordDao: WordDao

    private lateinit var favoriteKeys: SnapshotStateList<String>

    // Selected test levels, saved to the preferences on every change.
    private lateinit var testSelectedLevels: SnapshotStateList<String>

    // Kanji card stack: back history (LIFO) plus currently visible card
    // (selectedKanjiForCard holds the current card, kanjiCardStack holds history)
    private lateinit var kanjiCardStack: ArrayDeque<KanjiCardData>

    // Looks up the readings of every distinct ideograph in the given words, querying in chunks of 500.
    private suspend fun kanjiReadings(list1: List<WordEntity>): Map<Char, List<KanjiReadingSplit.Reading>> {
        val kanji = list1.asSequence()
            .flatMap { it.word.asSequence() }
            .filter { isIdeograph(it) }
            .distinct()
            .map { it.toString() }
            .toList()
        if (kanji.isEmpty()) return emptyMap()
        val map = HashMap<Char, List<KanjiReadingSplit.Reading>>(kanji.size)
        // Chunking bounds the keys passed per query; e.g. 1,200 distinct ideographs give three
        // queries of 500, 500 and 200.
        for (chunk in kanji.chunked(500)) {
            for (entity in wordDao.kanjiRowsIn(chunk)) {
                val first = entity.word.firstOrNull() ?: continue
                // The map is keyed only by the row's first character, and reading2's entries
                // follow reading's.
                map[first] = KanjiReadingSplit.parse(entity.reading) + KanjiReadingSplit.parse(entity.reading2)
            }
        }
        return map
    }

    // Opens the kanji card for a single kanji character. The data is loaded in the background;
    // a card that is already shown goes onto the history stack (at most 10 entries), and the
    // card is cleared for 60 ms before the new one is shown.
    fun openKanjiCard(char: String) {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) { loadKanjiCardData(this@QuizViewModel, char) }
            recordCardOpen(
                type = "kanji",
                key = char,
                reading = data.entity?.kunyomi?.takeIf { it.isNotBlank() } ?: (data.entity?.onyomi ?: ""),
                level = data.entity?.jlptLevel ?: "",
                ru = data.entity?.meaningRu ?: "",
                en = data.entity?.meaningEn ?: ""
            )
            val current = selectedKanjiForCard
            if (current != null) {
                kanjiCardStack.addLast(current)
                // The history keeps at most 10 cards. The oldest is dropped from the front, while
                // back navigation pops from the end.
                while (kanjiCardStack.size > 10) kanjiCardStack.removeFirst()
                selectedKanjiForCard = null
                // The card stays null for 60 ms so observers see it closed before the next card is
                // set.
                delay(60)
            }
            selectedKanjiForCard = data
        }
    }

    // Shows the previous card from the history, or closes the card when there is none.
    fun closeKanjiCard() {
        val previous = if (kanjiCardStack.isNotEmpty()) kanjiCardStack.removeLast() else null
        if (previous != null) {
            viewModelScope.launch {
                selectedKanjiForCard = null
                // The same close-then-show pause as in openKanjiCard, so going back looks like
                // opening a card.
                delay(60)
                selectedKanjiForCard = previous
            }
        } else {
            selectedKanjiForCard = null
        }
    }

    fun clearKanjiCardStack() {
        kanjiCardStack.clear()
    }

    var quizReviewOnly: Boolean by mutableStateOf(value = true)
        private set

    var quizFavStatus: String by mutableStateOf("plus")
        private set

    fun changeQuizFavStatus(status: String) {
        quizFavStatus = status
        prefs.edit().putString("quiz_fav_status", status).apply()
        // The favorites status only filters questions in review mode, so other modes need no
        // reload.
        if (quizReviewOnly) loadNextQuestion()
    }

    fun toggleQuizReviewOnly() {
        quizReviewOnly = !quizReviewOnly
        // Leaving review mode with nothing selected falls back to N5, so a level quiz always has a
        // level.
        if (quizReviewOnly) testSelectedLevels.clear()
        else if (testSelectedLevels.isEmpty()) testSelectedLevels.add("N5")
        prefs.edit()
            .putBoolean("quiz_review_only", quizReviewOnly)
            .putStringSet("quiz_levels", testSelectedLevels.toSet())
            .apply()
        loadNextQuestion()
    }

    fun toggleTestLevel(level: String) {
        // In review mode a level click leaves review mode and selects only that level;
        // otherwise the level is toggled, keeping at least one level selected.
        if (quizReviewOnly) {
            quizReviewOnly = false
            testSelectedLevels.clear()
            testSelectedLevels.add(level)
        } else {
            // The last selected level is never removed, so outside review mode the list is never
            // empty.
            if (testSelectedLevels.contains(level)) { if (testSelectedLevels.size > 1) testSelectedLevels.remove(level) } else testSelectedLevels.add(level)
        }
        prefs.edit()
            .putStringSet("quiz_levels", testSelectedLevels.toSet())
            .putBoolean("quiz_review_only", quizReviewOnly)
            .apply()
        loadNextQuestion()
    }

    fun changeQuizMode(mode: QuizMode) {
        quizMode = mode
        prefs.edit().putString("quiz_mode", mode.name).apply()
        loadNextQuestion()
    }

    var quizPeeked: Boolean by mutableStateOf(value = false)
        private set

    var quizNoWords: Boolean by mutableStateOf(value = false)
        private set

    // Strict check for Quiz-favorites: item exists in FAVORITES and is in the chosen list ("all" accepts any)
    private fun conjServableInQuizFavList(model: QuizViewModel, s: String, s1: String): Boolean {
        // A missing favorite is rejected even when the status is "all".
        val favorite = model.favorites.firstOrNull { it.itemType == s && it.itemKey == s1 } ?: return false
        return model.quizFavStatus == "all" || model.inFavList(favorite, model.quizFavStatus)
    }

    // In review mode only the Quiz-favorites check counts; otherwise an item without a JLPT level
    // is allowed only when some favorite key ends with it.
    private fun conjServableAllowed(model: QuizViewModel, s: String, s1: String, s2: String): Boolean {
        if (model.quizReviewOnly) return conjServableInQuizFavList(model, s, s1)
        // A level-less item is served only if some favorite key ends with "|" followed by its key.
        if (s2.isBlank()) return model.favoriteKeys.any { it.endsWith("|$s1") }
        return true
    }
    private fun conjServable(type: String, key: String): Boolean =
        if (type == "verb") {
            // A verb also needs forms available for its reading. Adjectives have no such check.
            allVerbs.any { it.infinitive == key && conjServableAllowed(this, "verb", it.infinitive, it.jlptLevel) && verbFormsAvailable(it.reading) }
        } else {
            allAdjectives.any { it.kanji == key && conjServableAllowed(this, "adjective", it.kanji, it.jlptLevel) }
        }
}
