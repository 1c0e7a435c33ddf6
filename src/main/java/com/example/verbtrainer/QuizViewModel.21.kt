package com.example.verbtrainer

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application, private val wordDao: WordDao) :
    AndroidViewModel(application) {

    private var referencesLoaded: Boolean = false

    var radicalArticleRequest: Int? by mutableStateOf(null)
    var particleArticleRequest: String? by mutableStateOf(null)
    var onoArticleRequest: String? by mutableStateOf(null)
    var keigoArticleRequest: String? by mutableStateOf(null)
    var ijiArticleRequest: String? by mutableStateOf(null)
    var waseiArticleRequest: String? by mutableStateOf(null)
    var abbrArticleRequest: String? by mutableStateOf(null)
    var yojiArticleRequest: String? by mutableStateOf(null)

    var selectedKanjiForCard: KanjiCardData? by mutableStateOf(null)
        private set

    // Справочники строятся один раз, пока их не сбросят через resetReferences().
    fun loadReferences() {
        if (referencesLoaded) return
        // The flag is set before the launch, so a repeat call during a build does not start a
        // second one. A failed build still leaves it set.
        referencesLoaded = true
        viewModelScope.launch {
            val radicals = withContext(Dispatchers.IO) { buildRadicalTable() }
            val counters = withContext(Dispatchers.IO) { buildCounterSections() }
            // Both results are assigned together, only after both builds finish.
            referenceRadicals = radicals
            referenceCounters = counters
        }
    }

    private suspend fun buildRadicalTable(): List<RadicalEntry> {
        val knownKanji = wordDao.allKanjiChars().toHashSet()
        val radicalKanji = readRadicalKanjiAsset()
        // A radical missing from the asset gets number 0 and an empty kanji list.
        return Radicals.list.map { radical ->
            val (number, kanji) = radicalKanji[radical.char] ?: (0 to "")
            // Оставляем только кандзи, которые есть в словаре.
            val present = kanji.filter { knownKanji.contains(it.toString()) }.map { it.toString() }
            RadicalEntry(radical, number, present, knownKanji.contains(radical.char))
        }
    }

    // Строки вида «ключ\tчисло\tкандзи»; строки с # и пустые пропускаются.
    private fun readRadicalKanjiAsset(): Map<String, Pair<Int, String>> =
        try {
            getApplication<Application>().assets.open("radical_kanji.csv")
                .bufferedReader(Charsets.UTF_8)
                .use { reader ->
                    reader.lineSequence()
                        .filterNot { it.startsWith("#") || it.isBlank() }
                        .mapNotNull { line ->
                            val parts = line.split('\t')
                            // Rows with fewer than three tab-separated fields are dropped. A
                            // non-numeric number becomes 0, and for a duplicate key the later row
                            // wins.
                            if (parts.size < 3) null
                            else parts[0] to ((parts[1].toIntOrNull() ?: 0) to parts[2])
                        }
                        .toMap()
                }
        } catch (e: Exception) {
            // Any read failure yields an empty map, so every radical is built with number 0 and no
            // kanji.
            Log.w("JCoreRadicals", "radical_kanji.csv не прочитан: " + e.message)
            emptyMap()
        }

    fun resetReferences() {
        // This only clears the flag; the existing tables stay until the next loadReferences()
        // rebuilds them.
        referencesLoaded = false
    }

    private suspend fun buildCounterSections(): List<CounterSection> {
        // Splits on both the ASCII and the full-width semicolon.
        fun bySemicolon(s: String): List<String> =
            s.split(';', '；').map { it.trim() }.filter { it.isNotEmpty() }

        fun counterSense(s: String): String? =
            bySemicolon(s).firstOrNull { AnswerCheck.isCounterSense(it) }

        fun anySense(s: String): String = bySemicolon(s).firstOrNull() ?: ""

        val byWord = LinkedHashMap<String, CounterEntry>()
        for (entity in wordDao.counterCandidates()) {
            val ru = counterSense(entity.translationRu)
            val en = counterSense(entity.translationEn)
            val tags = entity.type.split(" ")
            val taggedCounter = "ctr" in tags
            // `&&` binds tighter than `||`. An entry is skipped when it has no counter sense and
            // no "ctr" tag, starts with a numeral, or is tagged "ling" or "prt".
            if (ru == null && en == null && !taggedCounter ||
                entity.word.firstOrNull() in COUNTER_NUMERALS ||
                "ling" in tags ||
                "prt" in tags
            ) continue
            val entry = CounterEntry(
                entity.word,
                entity.reading,
                ru ?: anySense(entity.translationRu),
                en ?: anySense(entity.translationEn),
                entity.level,
                entity.pitchAccent
            )
            val existing = byWord[entity.word]
            // Уже найденную счётную запись не заменяем; без счётного значения не заменяем никакую.
            val existingIsCounter = existing != null &&
                    AnswerCheck.isCounterSense(existing.senseRu + " " + existing.senseEn)
            if (existing != null && (existingIsCounter || ru == null && en == null)) continue
            byWord[entity.word] = entry
        }
        for (counter in Counters.curated) {
            // Curated counters only fill gaps and never replace dictionary entries.
            if (!byWord.containsKey(counter.word)) {
                byWord[counter.word] =
                    CounterEntry(counter.word, counter.reading, counter.ru, counter.en, counter.level)
            }
        }
        for ((word, senses) in Counters.senseOverrides) {
            // Overrides apply only to words already collected.
            val existing = byWord[word] ?: continue
            byWord[word] = existing.copy(senseRu = senses.first, senseEn = senses.second)
        }
        val ordered = LinkedHashSet(Counters.ordered)
        val sections = Counters.groups.mapNotNull { group ->
            val entries = group.items.mapNotNull { byWord[it] }
            // Groups with no collected words are left out.
            if (entries.isEmpty()) null else CounterSection(group.ru, group.en, entries)
        }
        val rest = byWord.values.filter { !ordered.contains(it.word) }
        // The "Other" section is added only when some word is outside Counters.ordered.
        if (rest.isEmpty()) return sections
        return sections + CounterSection("Прочие", "Other", rest)
    }
}
