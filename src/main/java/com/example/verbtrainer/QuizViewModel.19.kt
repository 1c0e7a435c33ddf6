package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * SharedPreferences — это простое хранилище на телефоне:
     * там можно оставить то, что должно жить дальше между запусками.
     */
    lateinit var prefs: SharedPreferences
    private var kanjiSearchJob: Job? = null
    private var nounSearchJob: Job? = null
    private var nounBrowseTokens: List<String>? = null
    lateinit var nounBrowseAnyTag: String
    private var nounBrowseLevelMode = false
    var nounBrowseGen = 0
    var nounBrowseOffset = 0
    var nounBrowseEnd = false
    private var nounLoadMoreJob: Job? = null
    private lateinit var levelRankOrder: Map<String, Int>
    private lateinit var browseSeedState: MutableState<Long>
    private lateinit var recentWordsState: MutableState<List<SearchHistoryEntry>>

    fun clearKanjiResults() {
        setKanjiResults(emptyList())
    }

    fun browseKanji() {
        // Cancelling the previous browse keeps a slower, older result from overwriting a newer
        // one.
        kanjiSearchJob?.cancel()
        kanjiSearchJob = viewModelScope.launch {
            val words = withContext(Dispatchers.IO) {
                browseKanjiWords(getApplication())
            }
            setKanjiResults(words.map(::toKanji))
        }
    }

    /** Возвращает pos-теги для данной категории. */
    private fun posTokensFor(displayPos: String): List<String> = when (displayPos) {
        "Noun" -> listOf("n", "n-adv", "n-t", "n-suf", "n-pref", "n-pr", "adj-no")
        "Verb" -> listOf("v1", "v5", "v5r", "v5k", "v5s", "v5g", "v5b", "v5m", "v5n", "v5t", "v5u",
            "v5k-s", "v5u-s", "v5aru", "vk", "vs", "vs-i", "vs-s", "vi", "vt", "vz", "vn")
        "Auxiliary" -> listOf("aux", "aux-v", "aux-adj")
        "Adjective" -> listOf("adj-i", "adj-na", "adj-t", "adj-f", "adj-ku", "adj-shiku", "adj-nari", "adj-pn")
        "Adverb" -> listOf("adv", "adv-to")
        "Interjection" -> listOf("int")
        "Particle" -> listOf("prt")
        "Conjunction" -> listOf("conj")
        "Pronoun" -> listOf("pn")
        "Expression" -> listOf("exp")
        "Counter" -> listOf("ctr")
        "Numeral" -> listOf("num")
        "Prefix" -> listOf("pref")
        "Suffix" -> listOf("suf")
        else -> emptyList()
    }

    private fun setBrowseSeed(l: Long) {
        browseSeedState.value = l
    }

    val browseSeed: Long
        get() = browseSeedState.value

    /**
     * The seed is always in 1..1,000,000.
     */
    fun regenBrowseSeed() = setBrowseSeed((1..1_000_000).random().toLong())

    /** Фильтр «по части речи». */
    fun filterNounsByPos(displayPos: String) {
        val tokens = posTokensFor(displayPos)
        val anyTag = posAnyTag(displayPos)
        nounSearchJob?.cancel()
        nounLoadMoreJob?.cancel()
        // Each new filter bumps the generation and hands it to its load, so a load started under
        // an older filter always carries a smaller number than the current one.
        val gen = ++nounBrowseGen
        nounBrowseLevelMode = false
        // An unknown category has no tokens: results are cleared and the end flag is set, so
        // loadMoreNounBrowse stops at once.
        if (tokens.isEmpty()) {
            nounBrowseTokens = null
            nounBrowseAnyTag = ""
            nounBrowseEnd = true
            nounBrowseOffset = 0
            setNounResults(emptyList())
            setNounMatchCount(0)
            return
        }
        nounBrowseTokens = tokens
        nounBrowseAnyTag = anyTag
        nounBrowseOffset = 0
        nounBrowseEnd = false
        nounSearchJob = viewModelScope.launch {
            loadNounsByPos(gen, getApplication(), tokens, anyTag)
        }
    }

    /** Дополнительный тег для некоторых категорий. */
    private fun posAnyTag(displayPos: String): String = when (displayPos) {
        "Counter" -> "ctr"
        else -> ""
    }

    /** Фильтр «только по уровню» (без pos). */
    fun filterNounsByLevel() {
        nounSearchJob?.cancel()
        nounLoadMoreJob?.cancel()
        val gen = ++nounBrowseGen
        nounBrowseTokens = null
        nounBrowseAnyTag = ""
        nounBrowseLevelMode = true
        nounBrowseOffset = 0
        nounBrowseEnd = false
        nounSearchJob = viewModelScope.launch {
            loadNounsByLevel(gen, getApplication())
        }
    }

    /** Подгружает следующую страницу nouns по текущим фильтрам (level или POS). */
    fun loadMoreNounBrowse() {
        val level = nounBrowseLevelMode
        val tokens = nounBrowseTokens
        // Without a level mode or POS tokens no filter is active, so there is nothing to page
        // through.
        if (!level && tokens == null) return
        if (nounBrowseEnd) return
        // Only one page load runs at a time, and none starts while the first page of a filter is
        // still loading, so the same offset is not requested twice.
        if (nounLoadMoreJob?.isActive == true) return
        if (nounSearchJob?.isActive == true) return
        val gen = nounBrowseGen
        val offset = nounBrowseOffset
        nounLoadMoreJob = viewModelScope.launch {
            loadMoreNounBrowseItems(gen, getApplication(), level, offset, tokens)
        }
    }

    /** Сортирует по совпадению с запросом, затем по длине кандзи и перевода, затем по уровню. */
    private fun rankNouns(
        items: List<NounEntity>,
        q: String,
        qk: String,
    ): List<NounEntity> {
        // Values are lowercased before textScore, so both queries are lowercased here to compare
        // like with like.
        val source = q.lowercase()
        val source2 = qk.lowercase()
        return items.sortedWith(
            compareBy(
                { score(source, source2, it) },
                { it.kanji.length },
                { it.translationRu.length },
                { levelRankOrder[it.jlptLevel] ?: 9 },
            )
        )
    }

    private fun score(q: String, qk: String, entity: NounEntity): Int {
        // A lower score is a better match, so the best field decides the rank.
        return minOf(
            fieldScore(q, qk, entity.kanji),
            fieldScore(q, qk, entity.reading),
            translationScore(q, qk, entity.translationRu),
            translationScore(q, qk, entity.translationEn),
        )
    }

    private fun fieldScore(q: String, qk: String, value: String): Int {
        return textScore(q, qk, value.lowercase())
    }

    private fun translationScore(q: String, qk: String, value: String): Int {
        var best = textScore(q, qk, value.lowercase())
        // Each part of a list-like translation is scored alone. For "cat; kitty" and query
        // "kitty", the whole string scores 2 (substring) but the part "kitty" scores 0.
        value.split(',', ';', '/', '；', '，', '、', '·').forEach { part ->
            best = minOf(best, textScore(q, qk, part.trim().lowercase()))
        }
        return best
    }

    /** 0 — точное совпадение, 1 — начало строки, 2 — подстрока, 9 — нет совпадения. */
    private fun textScore(
        q: String,
        qk: String,
        value: String,
    ): Int {
        return when {
            value == q || value == qk -> 0
            value.startsWith(q) || value.startsWith(qk) -> 1
            // An empty query matches any value through startsWith, so every entry then scores at
            // most 1.
            q in value || qk in value -> 2
            else -> 9
        }
    }

    private fun swapKana(input: String): String {
        return KanaRomaji.swapKana(input)
    }

    private fun setRecentWords(list1: List<SearchHistoryEntry>) {
        recentWordsState.value = list1
    }

    val recentWords: List<SearchHistoryEntry>
        get() = recentWordsState.value

    private fun loadRecentWords(): List<SearchHistoryEntry> {
        val raw = prefs.getString("recent_words", null) ?: return emptyList()
        return raw
            .split("\u0002")
            .mapNotNull { row ->
                val parts = row.split("\u0001")
                if (parts.size == 6)
                    SearchHistoryEntry(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5])
                else null
            }
    }

    private fun saveRecentWords() {
        val encoded = recentWords.joinToString("\u0002") { entry ->
            listOf(entry.type, entry.key, entry.reading, entry.level, entry.ru, entry.en)
                .joinToString("\u0001")
        }
        prefs.edit().putString("recent_words", encoded).apply()
    }

    private fun recordCardOpen(type: String, key: String, reading: String, level: String, ru: String, en: String) {
        // The opened card goes first, any older entry with the same type and key is removed, and
        // the list is capped at 50.
        val updated = listOf(SearchHistoryEntry(type, key, reading, level, ru, en))
            .plus(recentWords.filterNot { it.type == type && it.key == key })
            .take(50)
        setRecentWords(updated)
        saveRecentWords()
    }


    fun clearRecentWords() {
        setRecentWords(emptyList())
        prefs.edit().remove("recent_words").apply()
    }

    fun openWordByTypeKey(type: String, key: String) {
        when (type) {
            "kanji" -> openKanjiCard(key)
            "verb" -> getAllVerbs().firstOrNull { it.infinitive == key }?.let { openVerbCard(it) }
            "noun" -> viewModelScope.launch {
                // A missing noun opens no card.
                val entity = withContext(Dispatchers.IO) { loadNounByTypeKey(getApplication(), key) }
                entity?.let { openNounCard(it) }
            }
            else -> getAllAdjectives().firstOrNull { it.kanji == key }?.let { openAdjectiveCard(it) }
        }
    }


    fun verbPairEntity(from: VerbEntity): VerbEntity? {
        val pair = from.pairWord
        if (pair.isBlank()) return null
        val candidates = getAllVerbs().filter { it.infinitive == pair }
        // No candidates gives null, and one candidate is returned as is. With several, prefer the
        // one that names this verb as its pair, then one with a different transitivity, else the
        // first.
        if (candidates.size <= 1) return candidates.firstOrNull()
        return candidates.firstOrNull { it.pairWord == from.infinitive }
            ?: candidates.firstOrNull { it.transitivity.isNotBlank() && it.transitivity != from.transitivity }
            ?: candidates.first()
    }
}
