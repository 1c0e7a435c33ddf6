package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDb.get(application)
    private val wordDao = db.wordDao()
    private val nounDao = db.nounDao()

    private lateinit var uiLang: AppLanguage

    // Мини-карточка слова-ответа.
    var answerMiniCard by mutableStateOf<ResolvedWord?>(null)

    var kanjiResults by mutableStateOf<List<KanjiEntity>>(emptyList()); private set

    private var kanjiSearchJob: Job? = null

    /** Все вхождения слова с переводом; если осталось одно или ни одного — список пуст. */
    internal fun buildEntries(list: List<WordEntity>, originWord: String, originReading: String, originFirst: Boolean): List<ResolvedEntry> {
        val app = getApplication<Application>()
        // uiLang is lateinit, so it must be assigned before this call, or reading it throws.
        val ru = uiLang == AppLanguage.RU
        fun isOrigin(e: WordEntity) = e.word == originWord && e.reading == originReading
        // Ranks easier levels first, from N5 at 0 to N1 at 4; any other level value gets 5 and
        // sorts last.
        fun lvRank(lv: String) = when (lv) { "N1" -> 4; "N2" -> 3; "N3" -> 2; "N4" -> 1; "N5" -> 0; else -> 5 }
        // Origin is sorted first so distinctBy keeps it over a same-key duplicate; takeIf then
        // yields an empty list when zero or one entry survives.
        return list
            .asSequence()
            // без перевода — отсекаем
            .filter { it.translationRu.isNotBlank() || it.translationEn.isNotBlank() }
            // дубли, у которых есть владелец, скрываем; само исходное слово остаётся всегда
            .filter { isOrigin(it) || DupMap.ownerOf(app, it.word, it.reading) == null }
            // исходное слово — первым, чтобы distinctBy оставил именно его
            .sortedWith(compareByDescending<WordEntity> { isOrigin(it) })
            .distinctBy { "${it.word}\u0001${it.reading}" }
            .map { it to entryPomet(app, it) }
            .toList()
            .takeIf { it.size > 1 }
            ?.sortedWith(
                compareBy<Pair<WordEntity, String?>> { if (originFirst && isOrigin(it.first)) 0 else 1 }
                    .thenBy { lvRank(it.first.level) }
                    .thenBy { it.first.word }
                    .thenBy { it.first.reading }
                    .thenBy { if (ru) it.first.translationRu else it.first.translationEn }
                    .thenByDescending { it.second == null }
            )
            ?.map { (e, pom) ->
                ResolvedEntry(e.word, e.reading, e.type, e.subtype, e.extra, e.pitchAccent,
                    e.translationRu, e.translationEn, e.level, pom,
                    original = originFirst && isOrigin(e))
            }
            ?: emptyList()
    }

    // Помета вхождения: сперва диалектная, иначе первая известная из POMET_CODES.
    private fun entryPomet(ctx: Context, e: WordEntity): String? {
        val tags = e.type.split(' ') + WordTags.of(ctx, e.word, e.reading)
        // A dialect tag wins even when a POMET_CODES tag appears earlier in the list.
        return tags.firstOrNull { it in POMET_DIALECTS } ?: tags.firstOrNull { it in POMET_CODES }
    }

    // Открыть карточку по word+reading; если точной пары нет — по одному word.
    fun openWordEntry(word: String, reading: String, type: String) {
        // Only the first space-separated token of type selects the card kind.
        when (cardTypeFor(type.substringBefore(' '))) {
            "verb" -> (getAllVerbs().firstOrNull { it.infinitive == word && it.reading == reading }
                ?: getAllVerbs().firstOrNull { it.infinitive == word })?.let { openVerbCard(it) }
            "adjective" -> (getAllAdjectives().firstOrNull { it.kanji == word && it.reading == reading }
                ?: getAllAdjectives().firstOrNull { it.kanji == word })?.let { openAdjectiveCard(it) }
            else -> viewModelScope.launch {
                // Nouns need an exact word and reading match, with no fallback to word alone.
                val n = withContext(Dispatchers.IO) { nounDao.getNounByWordReading(word, reading) }
                if (n != null) openNounCard(n)
            }
        }
    }

    fun openAnswerEntry(word: String, reading: String, isQuestion: Boolean) {
        openEntryChoice(word, reading, isQuestion, onChoice = { answerMiniCard = it })
    }

    fun openEntryChoice(word: String, reading: String, isQuestion: Boolean = false,
                        onMissing: () -> Unit = {}, onChoice: (ResolvedWord) -> Unit) {
        viewModelScope.launch {
            val e = withContext(Dispatchers.IO) { wordDao.getByWordReading(word, reading) }
            when {
                e == null -> onMissing()
                else -> onChoice(canonicalize(ResolvedWord.from(e, isQuestion)))
            }
        }
    }

    // Мини-карточка в лекс-режиме; isQuestion — это слово самого вопроса.
    fun openLexMini(word: String, reading: String) {
        val q = getLexQuestion() ?: return
        // isQuestion is true only when both word and reading match the question; with no question,
        // nothing opens.
        openAnswerEntry(word, reading, word == q.word && reading == q.reading)
    }

    // Подменить дубль его владельцем из DupMap, если тот есть в словаре.
    internal suspend fun canonicalize(r: ResolvedWord): ResolvedWord {
        val t = DupMap.ownerOf(getApplication(), r.word, r.reading) ?: return r
        val e = wordDao.getByWordReading(t.first, t.second) ?: return r
        // Fields of r not listed here keep their values.
        return r.copy(word = e.word, reading = e.reading, translationRu = e.translationRu,
            translationEn = e.translationEn, type = e.type, subtype = e.subtype,
            extra = e.extra, pitchAccent = e.pitchAccent)
    }

    fun openResolvedWord(r: ResolvedWord) { openWordByTypeKey(cardTypeFor(r.type), r.word) }

    // ownerKey — ключ DupMap, который разбирается на word и reading.
    fun openDupOwner(ownerKey: String) {
        val (main, reading) = DupMap.splitKey(ownerKey)
        viewModelScope.launch {
            val e = withContext(Dispatchers.IO) { wordDao.getByWordReading(main, reading) } ?: return@launch
            openWordEntry(e.word, e.reading, e.type)
        }
    }

    // Поиск с задержкой 250 мс; предыдущий поиск отменяется.
    fun searchKanji(query: String) {
        // Whitespace runs collapse to single spaces, so "  ab   c " becomes "ab c".
        val q = Regex("\\s+").replace(query.trim(), " ")
        // The previous job is cancelled even for an empty query, so a pending search cannot
        // overwrite the cleared results.
        kanjiSearchJob?.cancel()
        if (q.isEmpty()) {
            kanjiResults = emptyList()
            return
        }
        // кана или иероглифы в запросе
        val isJp = q.any { (it >= '\u3040' && it < '\u3100') || (it >= '\u4e00' && it < '\ua000') }
        val qk = swapKana(q)
        // Only non-Japanese queries use FTS; if matchExpr gives null, the result is an empty list.
        val fts = if (!isJp) WordFtsSearch.matchExpr(q) else null
        kanjiSearchJob = viewModelScope.launch {
            // The delay runs inside the job, so a new call within 250 ms cancels this search
            // before any query runs.
            delay(250L)
            kanjiResults = withContext(Dispatchers.IO) {
                if (isJp) wordDao.searchKanjiJp(q, qk)
                else fts?.let { wordDao.searchKanjiFts(it) } ?: emptyList()
            }.map { it.toKanji() }
        }
    }
}
