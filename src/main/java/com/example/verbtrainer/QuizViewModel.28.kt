package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    // Cached result of lexNoAudioSet(); null until first built.
    private var lexNoAudio: Set<String>? = null
    private lateinit var prefs: SharedPreferences
    private lateinit var wordDao: WordDao

    // ----- Lexicon quiz -----

    private lateinit var lexFavOnlyState: MutableState<Boolean>
    private lateinit var lexFavStatusState: MutableState<String>
    val lexLevels = mutableStateListOf("N5")
    val lexPos = mutableStateListOf<String>()   // word-class chips

    var lexFavOnly: Boolean
        get() = lexFavOnlyState.value
        private set(value) {
            lexFavOnlyState.value = value
        }

    var lexFavStatus: String
        get() = lexFavStatusState.value
        private set(value) {
            lexFavStatusState.value = value
        }

    private lateinit var lexQuestionState: MutableState<LexQuestion?>
    var lexQuestion: LexQuestion?
        get() = lexQuestionState.value
        private set(value) {
            lexQuestionState.value = value
        }

    private lateinit var lexLoadingState: MutableState<Boolean>
    var lexLoading: Boolean
        get() = lexLoadingState.value
        private set(value) {
            lexLoadingState.value = value
        }

    private lateinit var lexAnswerState: MutableState<String>
    var lexAnswer: String
        get() = lexAnswerState.value
        set(value) {
            lexAnswerState.value = value
        }

    private lateinit var lexCheckedState: MutableState<Boolean>
    var lexChecked: Boolean
        get() = lexCheckedState.value
        private set(value) {
            lexCheckedState.value = value
        }

    private lateinit var lexCorrectState: MutableState<Boolean>
    var lexCorrect: Boolean
        get() = lexCorrectState.value
        private set(value) {
            lexCorrectState.value = value
        }

    private lateinit var lexNearState: MutableState<Boolean>
    var lexNear: Boolean
        get() = lexNearState.value
        private set(value) {
            lexNearState.value = value
        }

    private lateinit var lexTypoRetryState: MutableState<Boolean>
    var lexTypoRetry: Boolean
        get() = lexTypoRetryState.value
        private set(value) {
            lexTypoRetryState.value = value
        }

    private lateinit var lexAlsoState: MutableState<Boolean>
    var lexAlso: Boolean
        get() = lexAlsoState.value
        private set(value) {
            lexAlsoState.value = value
        }

    private lateinit var lexSkippedState: MutableState<Boolean>
    var lexSkipped: Boolean
        get() = lexSkippedState.value
        private set(value) {
            lexSkippedState.value = value
        }

    private lateinit var lexMistakeState: MutableState<String?>
    var lexMistake: String?
        get() = lexMistakeState.value
        private set(value) {
            lexMistakeState.value = value
        }

    private lateinit var lexLeechState: MutableState<Boolean>
    var lexLeech: Boolean
        get() = lexLeechState.value
        private set(value) {
            lexLeechState.value = value
        }

    private lateinit var lexLeechMissesState: MutableState<Int>
    var lexLeechMisses: Int
        get() = lexLeechMissesState.value
        private set(value) {
            lexLeechMissesState.value = value
        }

    private lateinit var readerIncomingTextState: MutableState<String?>
    var readerIncomingText: String?
        get() = readerIncomingTextState.value
        set(value) {
            readerIncomingTextState.value = value
        }

    private lateinit var lexLeechHelpState: MutableState<LeechHelp?>
    var lexLeechHelp: LeechHelp?
        get() = lexLeechHelpState.value
        private set(value) {
            lexLeechHelpState.value = value
        }

    private lateinit var lexMarksState: MutableState<Int>
    var lexMarks: Int
        get() = lexMarksState.value
        private set(value) {
            lexMarksState.value = value
        }

    private lateinit var lexScoreState: MutableState<Int>
    var lexScore: Int
        get() = lexScoreState.value
        private set(value) {
            lexScoreState.value = value
        }

    private lateinit var lexTotalState: MutableState<Int>
    var lexTotal: Int
        get() = lexTotalState.value
        private set(value) {
            lexTotalState.value = value
        }

    /**
     * The 10 is only the initial capacity; the limit of 10 is enforced by rememberLexWord.
     */
    internal val recentLexWords: ArrayDeque<String> = ArrayDeque(10)


    /**
     * Cycles JP → AUDIO → RU → JP when audio is on, and JP ↔ RU when it is off. AUDIO always leads
     * to RU, even if audio was turned off meanwhile.
     */
    fun toggleLexDirection() {
        lexDirection = when (lexDirection) {
            LexDirection.JP_TO_RU -> if (lexAudioOn) LexDirection.AUDIO_TO_RU else LexDirection.RU_TO_JP
            LexDirection.RU_TO_JP -> LexDirection.JP_TO_RU
            LexDirection.AUDIO_TO_RU -> LexDirection.RU_TO_JP
        }
        prefs.edit().putString(
            "lex_direction", when (lexDirection) {
                // The direction is stored as a short code ("RU", "AU" or "JP"), so the saved
                // values must match whatever reads "lex_direction" back.
                LexDirection.RU_TO_JP -> "RU"; LexDirection.AUDIO_TO_RU -> "AU"; else -> "JP"
            }
        ).apply()
        loadNextLexQuestion()
    }

    fun toggleLexLevel(level: String) {
        // Selecting a level while in favourites mode: switch back to level mode
        if (lexFavOnly) {
            lexFavOnly = false
            lexLevels.clear()
            lexLevels.add(level)
        } else {
            if (lexLevels.contains(level)) {
                // The last remaining level is never removed, so level mode always has something to
                // draw from.
                if (lexLevels.size > 1) lexLevels.remove(level)
            } else lexLevels.add(level)
        }
        // Levels and the favourites flag are saved together because this branch can change both.
        prefs.edit().putStringSet("lex_levels", lexLevels.toSet())
            .putBoolean("lex_fav_only", lexFavOnly)
            .apply()
        loadNextLexQuestion()
    }

    fun toggleLexFavOnly() {
        lexFavOnly = !lexFavOnly
        if (lexFavOnly) {
            // Entering fav mode → safe to remove all levels
            lexLevels.clear()
        } else {
            // Exiting fav mode → always restore at least one level so next question works
            if (lexLevels.isEmpty()) lexLevels.add("N5")
        }
        prefs.edit().putBoolean("lex_fav_only", lexFavOnly)
            .putStringSet("lex_levels", lexLevels.toSet())
            .apply()
        loadNextLexQuestion()
    }

    fun changeLexFavStatus(status: String) {
        lexFavStatus = status
        prefs.edit().putString("lex_fav_status", status).apply()
        // The status only changes which favourites are drawn, so the current question is kept
        // outside favourites mode.
        if (lexFavOnly) loadNextLexQuestion()
    }

    fun toggleLexPos(label: String) {
        if (lexPos.contains(label)) {
            // The last chip cannot be turned off, so the word-class filter never becomes empty.
            if (lexPos.size > 1) lexPos.remove(label)  // keep at least one
        } else lexPos.add(label)
        prefs.edit().putStringSet("lex_pos", lexPos.toSet()).apply()
        loadNextLexQuestion()
    }

    /** Re-enable every word-class chip. */
    fun selectAllLexPos() {
        lexPos.clear()
        lexPos.addAll(LEX_POS_ALL)
        prefs.edit().putStringSet("lex_pos", lexPos.toSet()).apply()
        loadNextLexQuestion()
    }

    /**
     * "Verb" and "Adjective" also match the short tokens "verb" and "adj", in addition to the
     * tokens from posTokensFor.
     */
    private fun lexTokensFor(label: String): List<String> {
        return when (label) {
            "Verb" -> posTokensFor("Verb") + "verb"
            "Adjective" -> posTokensFor("Adjective") + "adj"
            else -> posTokensFor(label)
        }
    }

    /**
     * The prefix keeps lexicon stats apart from other card stats of the same type, e.g. "verb"
     * becomes "lex:verb".
     */
    private fun lexStatType(cardType: String): String = "lex:$cardType"

    private fun isLexFavType(t: String): Boolean =
        t == "verb" || t == "adjective" || t == "noun"

    private val lastLexWord: String?
        get() = recentLexWords.lastOrNull()

    // Move the word to the end of the recent list, keeping at most 10 entries.
    private fun rememberLexWord(w: String) {
        // Removing first makes a repeat move to the end instead of appearing twice. With [a, b,
        // c], remembering a gives [b, c, a].
        recentLexWords.remove(w)
        recentLexWords.addLast(w)
        while (recentLexWords.size > 10) {
            recentLexWords.removeFirst()
        }
    }

    /**
     * Words that share their reading with another word whose Russian and English senses
     * don't overlap, so audio alone can't tell them apart. Built once and cached.
     */
    private suspend fun lexNoAudioSet(): Set<String> {
        // Later calls return the cached set, so words added to the database after the first build
        // are not picked up.
        lexNoAudio?.let { return it }
        val out = withContext(Dispatchers.IO) {
            /** Lowercased senses of a translation. */
            fun senseSet(s: String): Set<String> =
                AnswerCheck.splitSenses(s).map { it.lowercase() }.toSet()

            val groups = HashMap<String, MutableList<LexReadingRow>>()
            for (row in wordDao.lexReadingRows()) {
                if (row.word in LEX_SKIP_WORDS) continue
                // A blank reading falls back to the word itself, so kana-only words still group
                // with words read the same way.
                val reading = if (row.reading.isBlank()) row.word else row.reading
                groups.getOrPut(reading) { ArrayList() }.add(row)
            }
            val set = HashSet<String>()
            for (group in groups.values) {
                // A reading used by only one word cannot be confused by ear, so it is never added.
                if (group.size < 2) continue
                for (row in group) {
                    val ru = senseSet(row.translationRu)
                    val en = senseSet(row.translationEn)
                    // One unrelated homophone is enough: the word is added if any other word in
                    // the group shares no Russian sense and no English sense with it. If every
                    // other word overlaps in at least one language, audio stays allowed.
                    val unique = group.any { other ->
                        other.word != row.word &&
                                ru.intersect(senseSet(other.translationRu)).isEmpty() &&
                                en.intersect(senseSet(other.translationEn)).isEmpty()
                    }
                    if (unique) set.add(row.word)
                }
            }
            set
        }
        lexNoAudio = out
        return out
    }
}
