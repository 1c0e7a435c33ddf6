package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    internal val prefs: SharedPreferences =
        application.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)

    private val db = AppDatabase.getInstance(application)

    private var nounBrowseTokens: List<String>? = null
    private var nounBrowseLevelMode = false
    internal var nounBrowseEnd = true

    private var nounSearchJob: Job? = null

    fun searchNouns(query: String, displayPos: String? = null) {
        val q = query.trim().replace(Regex("\\s+"), " ")
        // Cancelling the pending job before relaunching makes the 250 ms delay a debounce, so only
        // the last query typed hits the database.
        nounSearchJob?.cancel()
        if (q.isEmpty()) { nounResults = emptyList(); nounMatchCount = 0; clearDeconj(); return }
        val qk = swapKana(q)
        val tokens = if (displayPos == null) emptyList() else (posTokensFor(displayPos) ?: emptyList())
        val anyTag = posAnyTag(displayPos)
        // Хирагана/катакана или иероглифы CJK → японский запрос.
        val jpMode = q.any { it in '\u3040' until '\u3100' || it in '\u4e00' until '\ua000' }
        // Only Japanese input runs the form search. Other input clears its old hits so they don't
        // outlive the query.
        if (jpMode) runDeconjugation(q, displayPos) else clearDeconj()
        // Only non-Japanese queries get an FTS expression. Japanese queries pass null and are
        // matched by kana or kanji instead.
        val ftsQuery = if (!jpMode) WordFtsSearch.matchExpr(q) else null
        nounSearchJob = viewModelScope.launch {
            delay(250)
            val raw = withContext(Dispatchers.IO) {
                searchNounsRaw(tokens, ftsQuery, q, anyTag, qk, jpMode)
            }
            nounResults = rankNouns(raw, q, qk)
            // The count arrives after the list is shown. Both run in one job, so cancelling drops
            // both.
            nounMatchCount = withContext(Dispatchers.IO) {
                searchNounsCount(tokens, ftsQuery, anyTag, q, qk, jpMode)
            }
        }
    }

    /** Сбросить результаты «Слов» и состояние browse. */
    fun clearNounResults() { nounResults = emptyList(); nounMatchCount = 0; nounBrowseTokens = null; nounBrowseLevelMode = false; nounBrowseEnd = true; clearDeconj() }

    var deconjResults by mutableStateOf<List<DeconjHit>>(emptyList()); private set
    private var deconjJob: Job? = null

    /**
     * Фильтр типа слова для форма-поиска по выбранной части речи: Verb/Adjective/Kanji — только
     * свой тип; прочие — без verb/adj/kanji; без части речи — любой тип.
     */
    private fun deconjTypeAllowed(displayPos: String?, wordType: String): Boolean = when (displayPos) {
        null -> true
        "Verb" -> wordType == "verb"
        "Adjective" -> wordType == "adj"
        "Kanji" -> wordType == "kanji"
        else -> wordType != "verb" && wordType != "adj" && wordType != "kanji"
    }

    /** Форма-поиск (вызывается из searchNouns, дебаунс 300 мс): q раскручиваем и тянем найденные словарные формы. */
    private fun runDeconjugation(q: String, displayPos: String? = null) {
        // The old lookup is cancelled before deconjugating, so a query with no candidate forms
        // also stops stale results from landing.
        deconjJob?.cancel()
        val deconj = Deconjugator.deconjugate(q)
        if (deconj.isEmpty()) { deconjResults = emptyList(); return }
        val allowed = HashMap<String, DeconjForm>()
        // When several paths give the same dictionary form, the first one found is kept.
        for (h in deconj) allowed.putIfAbsent(h.dict, h.form)
        deconjJob = viewModelScope.launch {
            delay(300)
            val rows = withContext(Dispatchers.IO) {
                db.wordDao().getByWordsOrReadings(allowed.keys.toList())
            }
            deconjResults = rows.mapNotNull { w ->
                if (w.word == q) return@mapNotNull null               // прямой матч — уже в «Слова»
                // A row may have matched by its word or by its reading, so both keys are tried.
                val form = allowed[w.word] ?: allowed[w.reading] ?: return@mapNotNull null
                if (!Deconjugator.formAllowsWordType(form, w.type)) return@mapNotNull null   // форма не подходит к типу слова
                if (!deconjTypeAllowed(displayPos, w.type)) return@mapNotNull null
                DeconjHit(w.word, w.reading, w.translationRu, w.translationEn, w.type, form)
            }.distinctBy { "${it.word}|${it.reading}" }
        }
    }

    private fun clearDeconj() { deconjJob?.cancel(); deconjResults = emptyList() }

    /** Тап по хиту форма-поиска: открыть карточку по типу слова. */
    fun openDeconjHit(h: DeconjHit) = openWordByTypeKey(cardTypeFor(h.type), h.word)
    /**
     * Any type other than verb, adj or kanji opens the noun card.
     */
    internal fun cardTypeFor(wordType: String): String = when (wordType) {
        "verb" -> "verb"; "adj" -> "adjective"; "kanji" -> "kanji"; else -> "noun"
    }

    // User-dict is read from assets; if it can't be opened the provider returns null.
    fun warmUpMorph() {
        if (MorphAnalyzer.isReady()) return
        val app = getApplication<Application>()
        // The provider must be set before warm-up so the analyzer can read the user dictionary. A
        // missing asset yields null rather than an exception.
        MorphAnalyzer.setUserDictProvider {
            runCatching { app.assets.open("kuromoji_userdict.csv") }.getOrNull()
        }
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // A warm-up failure is swallowed here and never reaches the caller.
                runCatching { MorphAnalyzer.warmUp() }
            }
        }
    }

    // On-device import from assets. The word list is inserted inside ONE Room transaction
    // (commit only on full success).
    private suspend fun importBundledWords() {
        setImportProgress(0f)
        setImportInProgress(true)
        try {
            withContext(Dispatchers.IO) {
                val app = getApplication<Application>()
                val entities = WordImporter.loadFromAssets(app)
                db.withTransaction { importWordsTransaction(entities) }
            }
        } finally {
            // The flag is cleared even when the load or transaction throws or is cancelled.
            // Progress is not reset here.
            setImportInProgress(false)
        }
    }

    /** Same as loadAllWords(). */
    fun loadAllVerbs() = loadAllWords()

    /**
     * Backfill of the pitch/pair/freq columns from the bundled word list. Runs only for the
     * columns whose seeded version (pitch_seeded/pair_seeded/freq_seeded) is below [bundled];
     * afterwards all three versions are set to [bundled].
     */
    private suspend fun seedExtraColumnsIfNeeded(bundled: Int) {
        // Missing keys read as 0, so on a fresh install any bundled version above 0 backfills
        // every column.
        val needPitch = prefs.getInt("pitch_seeded", 0) < bundled
        val needPair = prefs.getInt("pair_seeded", 0) < bundled
        val needFreq = prefs.getInt("freq_seeded", 0) < bundled
        if (!needPitch && !needPair && !needFreq) return
        withContext(Dispatchers.IO) {
            val entities = WordImporter.loadFromAssets(getApplication<Application>())
            val dao = db.wordDao()
            db.withTransaction {
                for (e in entities) {
                    if (needPitch) dao.fillPitchIfNull(e.word, e.reading, e.type, e.pitch)
                    if (needPair) dao.fillPairIfNull(e.word, e.reading, e.type, e.pair)
                    if (needFreq) dao.fillFreqIfNull(e.word, e.reading, e.type, e.freq)
                }
            }
        }
        // The versions are saved only after the transaction completes. If it throws, they stay
        // unchanged and the next call retries.
        prefs.edit().putInt("pitch_seeded", bundled).putInt("pair_seeded", bundled).putInt("freq_seeded", bundled)
            .apply()
    }

    suspend fun resolveJpWord(
        s: String?,
        index: Int,
        kanaByWordOnly: Boolean = false,
        readingHint: String? = null,
    ): ResolvedWord? = withContext(Dispatchers.IO) {
        val text = s ?: return@withContext null
        val surface = MorphAnalyzer.wordAt(text, index) ?: return@withContext null
        val dao = db.wordDao()
        val rows = if (kanaByWordOnly) dao.getByWords(listOf(surface)) else dao.getByWordsOrReadings(listOf(surface))
        // A row whose reading equals the hint wins. Without a hint or a match, the first row is
        // used.
        val hit = rows.firstOrNull { readingHint != null && it.reading == readingHint } ?: rows.firstOrNull()
        hit?.let { ResolvedWord(surface, it) }
    }
}
