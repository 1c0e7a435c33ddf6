package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ServiceLocator.getRepository(application)
    private val prefs: SharedPreferences

    private var lexNoAudio: Set<String>? = null
    /** Кэш строк словаря. */
    private val lexRowCache = HashMap<String, WordEntity>()

    /**
     * Заново скачать словарь с сервера и залить в базу.
     * [onDone] true — обновили, false — нет связи или словарь пуст.
     */
    fun forceRedownloadDictionary(onDone: (Boolean) -> Unit) {
        // These run before the in-progress check, so they run even when an update is already
        // underway.
        syncWordNotesNow()
        syncBackdropsNow()
        // A second call while an update runs returns at once, and its onDone is never called.
        if (getUpdateInProgress()) return
        setUpdateInProgress(true)
        setUpdateProgress("")
        viewModelScope.launch {
            withContext(Dispatchers.IO) { prepareDictionaryDownload(this@QuizViewModel) }
            // For example, done = 5_242_880 and total = 10_485_760 show "5.0 / 10.0 МБ [50%]";
            // when total is not positive, only the megabytes received are shown.
            val payload = UpdateService.downloadWords(getApplication()) { done, total ->
                val mb = done / 1_048_576.0
                setUpdateProgress(
                    if (total > 0) "%.1f / %.1f МБ [%d%%]".format(mb, total / 1_048_576.0, (done * 100 / total).toInt())
                    else "%.1f МБ".format(mb)
                )
            }
            if (payload == null) {
                setUpdateInProgress(false); setUpdateProgress("")
                setUpdateMessage("no_connection"); onDone(false); return@launch
            }
            val (content, serverHash) = payload
            val words = withContext(Dispatchers.IO) { parseDownloadedWords(content) }
            // A download that parses to no words leaves the database untouched.
            if (words.isEmpty()) {
                setUpdateInProgress(false); setUpdateProgress("")
                setUpdateMessage("empty"); onDone(false); return@launch
            }
            // A positive version in the text wins; otherwise the server hash becomes the stored
            // version.
            val newVersion = WordImporter.versionFromText(content).takeIf { it > 0 } ?: serverHash
            setUpdateProgress("Запись в базу…")
            withContext(Dispatchers.IO) {
                storeDownloadedWords(this@QuizViewModel, words)
            }
            // The seeded markers are reset to 0 here, while a bundled import sets them to the
            // bundled version.
            prefs.edit()
                .putInt("db_version", newVersion).putInt("server_version", newVersion)
                .putInt("pitch_seeded", 0).putInt("pair_seeded", 0).putInt("freq_seeded", 0)
                .apply()
            setServerVersion(newVersion); setUpdateAvailable(false)
            // loadAllWords refetches startup nouns only when these lists are empty, so they must
            // be cleared first.
            setStartupNouns(emptyList()); lexNoAudio = null; lexRowCache.clear()
            setStartupLeveledNouns(emptyList())
            // This starts its own coroutine and does not wait, so onDone(true) fires before the
            // word lists are reloaded.
            loadAllWords()  // перечитает базу и обновит списки слов в приложении
            setUpdateInProgress(false); setUpdateProgress("")
            setUpdateMessage("updated"); onDone(true)
        }
    }

    fun dismissUpdateMessage() { setUpdateMessage(null) }

    /**
     * Отправить предложение пользователя.
     * [onResult] получает результат отправки.
     */
    fun submitSuggestion(
        fields: Map<String, String>,
        onResult: (SuggestOutbox.Result) -> Unit,
    ) {
        viewModelScope.launch {
            submitSuggestionRequest(onResult, this@QuizViewModel, fields)
        }
    }

    /** Поиск слова в словаре по написанию и чтению; результат (или null) — в [onResult]. */
    fun lookupWord(word: String, reading: String = "", kanji: Boolean = false,
                   onResult: (WordEntity?) -> Unit) {
        viewModelScope.launch {
            lookupWordRequest(onResult, kanji, this@QuizViewModel, word, reading)
        }
    }

    private fun checkCsvAndLoad() {
        val fp = CsvImporter.assetsFingerprint(getApplication())
        val stored = prefs.getString("csv_fingerprint", null)
        // A changed assets fingerprint takes the full reload path; otherwise only the normal load
        // runs.
        if (stored != fp) {
            prefs.edit().putString("csv_fingerprint", fp).apply()
            forceReloadDatabase()
        } else {
            loadAllWords()
        }
    }

    /**
     * Загрузка слов. Встроенный словарь заливаем в базу, когда база пуста или его
     * версия выше сохранённой; затем читаем списки слов из базы.
     */
    fun loadAllWords() {
        viewModelScope.launch {
            val bundledVersion = WordImporter.versionFromAssets(getApplication())
            val wordCount = withContext(Dispatchers.IO) {
                repository.countWords()
            }
            // A missing db_version reads as 0, so any positive bundled version imports. An empty
            // table imports even when the versions are equal.
            val importIt = wordCount == 0 || bundledVersion > prefs.getInt("db_version", 0)

            if (importIt) {
                importBundledWords()
                prefs.edit()
                    .putInt("db_version", bundledVersion)
                    .putInt("pitch_seeded", bundledVersion)
                    .putInt("pair_seeded", bundledVersion)
                    .putInt("freq_seeded", bundledVersion)
                    .apply()
            } else {
                seedExtraColumnsIfNeeded(bundledVersion)
            }

            val verbs = withContext(Dispatchers.IO) { repository.fetchVerbWords() }
            setAllVerbs(verbs.map { it.toVerb() })

            val adjs = withContext(Dispatchers.IO) { repository.fetchAdjectiveWords() }
            setAllAdjectives(adjs.map { it.toAdj() })

            // Для существительных — только счётчик.
            setNounCount(withContext(Dispatchers.IO) { repository.countNouns() })

            // Стартовые наборы существительных грузим, только если они ещё пусты.
            if (getStartupNouns().isEmpty())
                setStartupNouns(withContext(Dispatchers.IO) { repository.fetchNounWords() }
                    .map { it.toNoun() })
            // и по уровням — тот же принцип
            if (getStartupLeveledNouns().isEmpty()) {
                setStartupLeveledNouns(withContext(Dispatchers.IO) { repository.fetchLeveledNounWords() }
                    .map { it.toNoun() })
            }

            // A question already on screen is kept across reloads.
            if (getCurrentConjugation() == null) {
                loadNextQuestion()
            }
            refreshDueCounts()
            // Если статистика перенесена — счётчики очередей пересчитываются.
            if (moveLexDupStats() > 0) refreshDueCounts()
            backfillLearnedFavorites()
            setImportInProgress(false)
            // Заставляем списки слов пересобраться из базы.
            setDictRefreshTick(getDictRefreshTick() + 1)
            resetReferences()
        }
    }

}
