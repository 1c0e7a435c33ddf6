package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs: SharedPreferences = application.getSharedPreferences("verbtrainer", Context.MODE_PRIVATE)
    private var uiLang: AppLanguage = AppLanguage.EN

    // ---- Vocabulary module state ----
    // Selected parts of speech; read by loadNextLexQuestion() on each question.
    val lexPos: SnapshotStateList<String> = mutableStateListOf()

    // Recently shown words; the random pickers avoid repeating them.
    private val recentLexWords = ArrayDeque<String>()

    // Questions since a new word was last mixed into the SRS queue.
    private var lexSinceNew = 0

    // Position in the 5-step cycle of new-word sources, saved under "lex_new_mix_index".
    private var lexNewMixIndex = 0
    private var lexJob: Job? = null
    private var lexGen = 0

    /**
     * Picks the next vocabulary word/direction. Only the reset of the game state happens
     * synchronously; the pick runs in a coroutine and surfaces through lexLoading.
     */
    fun loadNextLexQuestion(fromStats: Boolean) {
        expireLexAudioMute()
        lexJob?.cancel()                // cancel a still-running pick
        val gen = ++lexGen              // supersedes any in-flight load; it checks this and bails out
        // reset per-question game state immediately
        lexAnswer = ""; lexChecked = false; lexCorrect = false; lexNear = false; lexTypoRetry = false; lexAlso = false; lexSkipped = false; lexMistake = null
        lexLeech = false; lexLeechMisses = 0; lexLeechHelp = null
        markShown("lex")
        lexLoading = true
        lexAutoSpeak = false
        lexJob = viewModelScope.launch {
            // one random word from the selected types and levels, drawn off the main thread
            suspend fun drawRandom(tokens: List<String>, allLevels: Int, levels: List<String>, ru: Boolean): WordEntity? =
                withContext(Dispatchers.IO) { randomLexWord(tokens, allLevels, levels, ru) }

            // up to 4 draws: a usable word that is neither the last one nor recently shown wins;
            // otherwise a recently shown one, then the last one, then one more draw
            suspend fun pickRandom(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                var recent: WordEntity? = null
                var last: WordEntity? = null
                for (attempt in 0 until 4) {
                    // A failed draw ends the search at once, returning the best fallback seen so
                    // far, or null if there is none.
                    val w = drawRandom(tokens, allLevels, levels, ru) ?: return recent ?: last
                    if (lexUsable(w, ru)) {
                        if (w.word == lastLexWord) {
                            last = w
                        } else {
                            if (w.word !in recentLexWords) return w
                            if (recent == null) recent = w
                        }
                    }
                }
                // The extra draw is returned without the usability, last-word or recent-word
                // checks.
                return recent ?: last ?: drawRandom(tokens, allLevels, levels, ru)
            }

            // up to 4 draws: a usable, not recently shown word that was never shown before
            // and isn't a favorite under review
            suspend fun pickFresh(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                for (attempt in 0 until 4) {
                    val w = drawRandom(tokens, allLevels, levels, ru) ?: return null
                    if (lexUsable(w, ru) && w.word != lastLexWord && w.word !in recentLexWords &&
                        favorites.none { it.itemKey == w.word && it.status == "review" }) {
                        val st = withContext(Dispatchers.IO) { lexStatOf(w) }
                        if (st == null || st.timesShown == 0) return w
                    }
                }
                return null
            }

            // steps 1 and 3 of every 5 try the study lists first, the others a fresh random word first
            suspend fun pickMixedNew(ru: Boolean, tokens: List<String>, allLevels: Int, levels: List<String>): WordEntity? {
                // Example: indices 1 and 3 try the study lists first, while 0, 2 and 4 try a fresh
                // word first; after index 4 the cycle wraps to 0.
                val studyFirst = lexNewMixIndex % 5 == 1 || lexNewMixIndex % 5 == 3
                val w = if (studyFirst) {
                    pickLexStudyListWord(ru) ?: pickFresh(ru, tokens, allLevels, levels)
                } else {
                    pickFresh(ru, tokens, allLevels, levels) ?: pickLexStudyListWord(ru)
                }
                // The cycle only advances when a word was found and this load is still current, so
                // a superseded or empty pick never moves the saved position.
                if (w != null && gen == lexGen) {
                    lexNewMixIndex = (lexNewMixIndex + 1) % 5
                    prefs.edit().putInt("lex_new_mix_index", lexNewMixIndex).apply()
                }
                return w
            }

            try {
                val ru = uiLang == AppLanguage.RU
                val selectedTokens = lexPos.flatMap { lexTokensFor(it) }.distinct()
                val selectedLevels = lexLevels.toList()
                val allLevels = if (selectedLevels.isEmpty()) 1 else 0     // 1 = no level filter
                // Loading is still cleared by the finally block below.
                if (selectedTokens.isEmpty()) { if (gen == lexGen) { lexQuestion = null }; return@launch }

                var picked: WordEntity? = null
                // with the SRS queue on, a new word is mixed in once LEX_NEW_RATIO - 1 questions passed
                // without one, within the daily cap; not on the stats-random path or when new words are blocked
                if (srsQueueOn && !fromStats && !newLexWordsBlocked &&
                    lexNewPerDay > 0 && lexSinceNew >= LEX_NEW_RATIO - 1 &&
                    lexNewToday() < lexNewPerDay) {
                    picked = pickMixedNew(ru, selectedTokens, allLevels, selectedLevels)
                }
                // This check runs before the counter update below, so superseded loads never
                // change lexSinceNew or the daily new-word count.
                if (gen != lexGen) return@launch           // user superseded us during the mixer pick
                // The counter also grows when the mixer was not tried; with LEX_NEW_RATIO 5, the
                // fifth question after a new word is the next one that tries the mixer.
                if (picked != null) { lexSinceNew = 0; countLexNewToday() } else lexSinceNew++

                // 1) SRS-due words first
                if (picked == null && srsQueueOn) picked = pickLexSrsWord(ru, fromStats)
                // 1b) lapsed words
                if (picked == null && srsQueueOn) picked = pickLexLapseWord(ru)
                // 1c) words with directions not started yet
                if (picked == null && srsQueueOn) picked = pickLexUnstartedDirWord(ru)
                // 2) new words, unless they are blocked
                if (picked == null && srsQueueOn && !newLexWordsBlocked) picked = pickMixedNew(ru, selectedTokens, allLevels, selectedLevels)
                // 2b) with new words blocked: words already started
                if (picked == null && newLexWordsBlocked) picked = pickLexStartedWord(ru)
                // 3) nothing left: a random word from the selected types and levels
                if (picked == null) picked = pickRandom(ru, selectedTokens, allLevels, selectedLevels)
                if (gen != lexGen) return@launch            // user superseded us meanwhile
                if (picked == null) { lexQuestion = null; return@launch }
                // The copy into a val lets the IO lambda below capture a non-null value; picked is
                // a var and cannot be smart-cast there.
                val chosen: WordEntity = picked

                // the word and its stats are loaded off the main thread
                val e = withContext(Dispatchers.IO) { resolveLexWord(chosen) }
                if (gen != lexGen) return@launch
                val stat = withContext(Dispatchers.IO) { lexStatOf(e) }
                val noAudio = e.word in lexNoAudioSet()
                if (gen != lexGen) return@launch
                if (lexDirAuto) {
                    val dirs = mutableListOf(LexDirection.JP_TO_RU, LexDirection.RU_TO_JP)
                    // AUDIO_TO_RU only when the word has audio and the toggle is on
                    if (lexAudioOn && !noAudio) dirs.add(LexDirection.AUDIO_TO_RU)
                    val ts = System.currentTimeMillis()
                    // an overdue direction wins; among overdue ones the earliest due goes first
                    val overdue = dirs.filter { (stat?.dueOf(it) ?: 0L) in 1..ts }
                    val dir = if (overdue.isNotEmpty()) {
                        overdue.minByOrNull { stat?.dueOf(it) ?: 0L }!!
                    } else {
                        // nothing overdue → an unseen direction (due 0), else any; among them the fewest marks
                        val undone = dirs.filter { (stat?.dueOf(it) ?: 0L) == 0L }.ifEmpty { dirs }
                        // Ties on the lowest mark count are broken at random. For example, marks
                        // JP 2, RU 0 and AU 0 give RU or AU with equal odds.
                        undone.map { it to (stat?.marksOf(it) ?: 0) }.let { m -> val lo = m.minOf { it.second }; m.filter { it.second == lo }.random().first }
                    }
                    lexDirection = dir
                    if (gen != lexGen) return@launch
                }
                // an audio question needs audio and the toggle; otherwise JP→RU
                if (lexDirection == LexDirection.AUDIO_TO_RU && (!lexAudioOn || noAudio)) {
                    lexDirection = LexDirection.JP_TO_RU
                }
                lexMarks = when (lexDirection) {
                    LexDirection.JP_TO_RU -> stat?.repsJp ?: 0
                    LexDirection.RU_TO_JP -> stat?.repsRu ?: 0
                    LexDirection.AUDIO_TO_RU -> stat?.repsAu ?: 0
                }
                // The stat is nullable, so a missing stat counts as not a leech.
                lexLeech = stat?.isLeech(audioCountsForLearned) == true
                lexLeechMisses = stat?.misses ?: 0
                val senseText = if (ru) e.translationRu else e.translationEn
                val fullSenses = AnswerCheck.splitSenses(senseText)
                val sensePool = AnswerCheck.usableSenses(senseText, e.type).ifEmpty { fullSenses }
                // with several senses, half the time one of the first 3 usable senses is asked alone
                val senseLine = if (fullSenses.size > 1 && (0..1).random() == 0) sensePool.take(3).random() else null
                val answerLines: List<String> = if (senseLine != null) listOf(senseLine) else fullSenses
                // RU_TO_JP: other words matching every asked sense (same register class), at most 40
                val alts: List<Pair<String, String>> = if (answerLines.isEmpty() || lexDirection != LexDirection.RU_TO_JP) emptyList() else {
                    val longest = answerLines.maxByOrNull { it.length }!!
                    withContext(Dispatchers.IO) { lexAltsOf(longest, ru, e) }
                        .filter { w ->
                            val theirs = AnswerCheck.splitSensesRaw(if (ru) w.translationRu else w.translationEn)
                            answerLines.all { line ->
                                val raw = AnswerCheck.rawSenseFor(senseText, line) ?: line
                                theirs.any { AnswerCheck.synonymSenseMatches(raw, it, e.type, w.type) }
                            }
                        }
                        .filter { w -> val reg = registerClassOf(e.type); reg == null || registerClassOf(w.type) == reg }
                        .distinctBy { it.word to it.reading }
                        .sortedBy { lexAltRank(it) }
                        .take(40)
                        .map { it.word to it.reading }
                }
                // RU_TO_JP with all senses asked: words of the same part of speech whose first or second
                // sense is this word's first one and that share at least half of its senses, at most 20
                val loose: List<Pair<String, String>> = if (senseLine != null || fullSenses.size <= 1 || lexDirection != LexDirection.RU_TO_JP) emptyList() else {
                    val first = fullSenses.first()
                    // Words already listed as strict alternatives are left out of the loose list.
                    val taken = alts.toHashSet()
                    // This is half the senses, rounded up: 3 senses need 2 shared, 4 need 2, and 5
                    // need 3.
                    val need = (fullSenses.size + 1) / 2
                    val pos = e.type.substringBefore(' ')
                    val reg = registerClassOf(e.type)
                    withContext(Dispatchers.IO) { lexLooseAltsOf(first, ru, e) }
                        .filter { w ->
                            w.type.substringBefore(' ') == pos && (w.word to w.reading) !in taken &&
                                (reg == null || registerClassOf(w.type) == reg)
                        }
                        .filter { w ->
                            val theirs = AnswerCheck.splitSenses(if (ru) w.translationRu else w.translationEn)
                            // indexOfFirst returns -1 when the sense is absent, so such words fail
                            // the 0..1 range.
                            theirs.indexOfFirst { it.equals(first, ignoreCase = true) } in 0..1 &&
                                fullSenses.count { mine -> theirs.any { it.equals(mine, ignoreCase = true) } } >= need
                        }
                        .distinctBy { it.word to it.reading }
                        .sortedBy { lexAltRank(it) }
                        .take(20)
                        .map { it.word to it.reading }
                }
                if (gen != lexGen) return@launch
                // The word is recorded as recent only after the last generation check, so
                // superseded picks do not affect the repeat-avoidance list.
                rememberLexWord(e.word)
                lexQuestion = LexQuestion(
                    e.word, e.reading, e.reading2, e.romaji, e.level, e.type,
                    e.translationRu, e.translationEn, senseLine,
                    senseLine?.let { AnswerCheck.rawSenseFor(senseText, it) },
                    alts, loose
                )
                // audio exercise: autoplay the word when the question opens
                lexAutoSpeak = lexDirection == LexDirection.AUDIO_TO_RU
                if (lexDirection == LexDirection.RU_TO_JP && !MorphAnalyzer.isReady()) {
                    // This is launched in viewModelScope and not as a child of lexJob, so
                    // cancelling the next question's pick does not cancel the warm-up.
                    viewModelScope.launch { MorphAnalyzer.warmUp() }
                }
            } finally {
                // Only the current load clears the spinner, so a cancelled or superseded load
                // cannot hide the loading state of a newer one.
                if (gen == lexGen) lexLoading = false
            }
        }
    }

    private companion object {
        // one new word per LEX_NEW_RATIO questions
        private val LEX_NEW_RATIO = 5
    }
}
