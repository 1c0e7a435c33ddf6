package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    /** UI language (EN/RU). */
    var uiLang: AppLanguage = AppLanguage.EN

    val statDao = WordStatDao()

    private val favoriteKeys = mutableStateListOf<String>()

    // ---- Study list ----
    // The favorites table doubles as the study list. A row's lastStatus is ""
    // for an active entry or "review" for a review entry.

    /** Toggles a card on the study list: a "review" row becomes active (""),
     *  any other existing row becomes "review", and a card without a row is
     *  added to the list. */
    fun toggleStudyList(fav: FavoriteEntity) {
        val s = favoriteStatusOf(fav.itemType, fav.itemKey)
        if (s == "review") setFavoriteStatus(fav.itemType, fav.itemKey, "")
        else if (s != null) setFavoriteStatus(fav.itemType, fav.itemKey, "review")
        else {
            // Added to the in-memory list before the write so the UI shows the change at once;
            // loadFavorites() then replaces it with the stored rows.
            favoriteKeys.add(favKey(fav.itemType, fav.itemKey))
            viewModelScope.launch {
                withContext(Dispatchers.IO) { updateFavoriteRecord(fav) }
                loadFavorites()
                syncPush() // cloud flush right away
                // refresh the home-screen widgets; failures are ignored
                runCatching { WidgetWordRepo.refreshAll(getApplication()) }
            }
        }
    }

    // ---- Reader: My Words ---------------------------------------------------

    /** Marks the started words found in [plain]: for each non-blank line, the
     *  token ranges that hit a started word together with its learned flag,
     *  plus the number of distinct studying and learned words. Returns null
     *  when the tokenizer yields no result. */
    suspend fun readerMyWords(plain: String): ReaderMyWords? = withContext(Dispatchers.IO) {
        val counts = audioCountsForLearned
        val study = HashMap<String, Boolean>()
        for (st in statDao.startedLex(LEX_SKIP_WORDS)) {
            // a word counts as learned if any of its stat rows is learned
            study[st.itemKey] = study[st.itemKey] == true || st.learned(counts)
        }
        val ranges = HashMap<String, MutableList<Pair<IntRange, Boolean>>>()
        val studying = HashSet<String>()
        val learned = HashSet<String>()
        // With no started words nothing can match, so tokenizing is skipped.
        if (study.isEmpty()) return@withContext ReaderMyWords(ranges, 0, 0)
        for (line in plain.split('\n')) {
            if (line.isNotBlank()) {
                // A tokenizer failure on any single line discards the whole result, not just that
                // line.
                val tokens = MorphAnalyzer.tokenize(line) ?: return@withContext null
                for (tk in tokens) {
                    // Particles, auxiliary verbs and symbols are never dictionary
                    // entities — skip them so they can't inherit a started word's
                    // learned status.
                    if (tk.pos == "助詞" || tk.pos == "助動詞" || tk.pos == "記号") continue
                    // The base form is tried before the surface, so an inflected token still
                    // matches its dictionary-form entry.
                    val hit = listOf(tk.baseForm, tk.surface).firstOrNull { it in study }
                    if (hit != null) {
                        // getValue cannot throw here because hit was just found in study.
                        val isLearned = study.getValue(hit)
                        ranges.getOrPut(line) { mutableListOf() }.add((tk.start until tk.end) to isLearned)
                        if (isLearned) learned.add(hit) else studying.add(hit)
                    }
                }
            }
        }
        ReaderMyWords(ranges, studying.size, learned.size)
    }

    /** Reader target words: up to 3 started, unlearned words with a due date,
     *  earliest due first, whose lexicon level is at or below the reader level. */
    suspend fun readerTargetWords(): List<String> = withContext(Dispatchers.IO) {
        val ru = uiLang == AppLanguage.RU
        val counts = audioCountsForLearned
        val readerRank = lexLevelRank(readerLevel)
        val out = ArrayList<String>()
        for (st in statDao.startedLex(LEX_SKIP_WORDS)
            .filter { !it.learned(counts) && it.dueDate > 0 }
            .sortedBy { it.dueDate }) {
            // Rows whose entity can't be resolved in the current language are dropped.
            val e = lexEntityFor(st.itemType, st.itemKey, ru) ?: continue
            // Entries without a level are never offered, whatever the reader level.
            if (e.level.isBlank() || lexLevelRank(e.level) > readerRank) continue
            // Several stat rows can resolve to the same word, so the limit counts distinct words.
            if (e.word !in out) {
                out.add(e.word)
                if (out.size == 3) break
            }
        }
        out
    }

    var lexLearningList: List<LexLearningItem>? by mutableStateOf(null)
        private set

    fun loadLexLearningList() {
        // Null means loading; it is replaced once the query finishes.
        lexLearningList = null
        viewModelScope.launch {
            val ru = uiLang == AppLanguage.RU
            // The language and counts are read before the IO switch, so the list reflects the
            // values at call time.
            val counts = audioCountsForLearned
            val out = withContext(Dispatchers.IO) {
                statDao.startedLex(LEX_SKIP_WORDS)
                    .filter { !it.learned(counts) }
                    .mapNotNull { st ->
                        lexEntityFor(st.itemType, st.itemKey, ru)
                            ?.let { LexLearningItem(st.itemKey, it.word, it.level) }
                    }
            }
            lexLearningList = out
        }
    }

}
