package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.random.Random

private const val DICT_FILTER_FLASH_MS = 1000
private const val DICT_FILTER_FLASH_PULSES = 3
private const val DICT_STARTUP_ADJ_SHARE = 0.2f
private const val DICT_STARTUP_LEVELED_SHARE = 0.65f
private const val DICT_STARTUP_SIZE = 2000
private const val DICT_STARTUP_VERB_SHARE = 0.4f
private const val SEARCH_MORPH_MS = 220
private const val SEARCH_MORPH_STROKE = 2f

fun WordEntity.toNoun() = NounEntity(
    kanji = word, reading = reading, romaji = romaji, rawType = type, jlptLevel = level,
    translationRu = translationRu, translationEn = translationEn,
    exampleJp = exampleJp.ifBlank { null }, exampleRu = exampleRu.ifBlank { null }, exampleEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, freqRank = freqRank, subtype = subtype
)

fun WordEntity.toKanji() = KanjiEntity(
    character = word, onReading = reading, kunReading = reading2,
    translationRu = translationRu, translationEn = translationEn, jlptLevel = level
)

fun WordEntity.toVerb() = VerbEntity(
    infinitive = word, reading = reading, romaji = romaji, group = subtype.toIntOrNull() ?: 0,
    jlptLevel = level, translationRu = translationRu, translationEn = translationEn,
    pattern = extra, exampleJp = exampleJp.ifBlank { null }, exampleRu = exampleRu.ifBlank { null }, exampleEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, pairWord = pairWord, freqRank = freqRank
)

fun WordEntity.toAdj() = AdjectiveEntity(
    kanji = word, reading = reading, type = subtype, jlptLevel = level,
    translationRu = translationRu, translationEn = translationEn,
    exampleJp = exampleJp.ifBlank { null }, exampleRu = exampleRu.ifBlank { null }, exampleEn = exampleEn.ifBlank { null },
    exampleFuri = exampleJpFuri.ifBlank { null },
    pitchAccent = pitchAccent, freqRank = freqRank
)

/**
 * Any type other than these falls back to a noun.
 */
fun WordEntity.toWordItem(): WordItem = when (type) {
    "verb"  -> WordItem.Verb(toVerb())
    "adj"   -> WordItem.Adj(toAdj())
    "kanji" -> WordItem.Kanji(toKanji())
    else    -> WordItem.Noun(toNoun())
}

/** Иероглиф (CJK) — для определения, что запрос содержит японский текст. */
private fun isCjkChar(c: Char) = c.isIdeograph()

/** В запросе есть хоть один японский (кана или иероглиф) символ. */
private fun isJapaneseQuery(q: String) = q.any { isKanaChar(it) || isCjkChar(it) }

/** Фильтр списка сохранённого: запрос (с обрезанными и сжатыми пробелами) ищется как
 *  регистронезависимая подстрока. Для японского запроса проверяются только ключ и чтение,
 *  иначе ещё ромадзи чтения, переводы и заметка. */
fun filterFavorites(list: List<FavoriteEntity>, raw: String): List<FavoriteEntity> {
    // Runs of whitespace become one space, so "a  b" matches "a b".
    val words = raw.trim().replace(Regex("""\s+"""), " ")
    if (words.isEmpty()) return list
    val wantJa = isJapaneseQuery(words)
    return list.filter { fav ->
        if (fav.itemKey.contains(words, true)) return@filter true
        if (fav.reading.contains(words, true)) return@filter true
        // A Japanese query is never matched against romaji, translations or notes.
        if (wantJa) return@filter false
        val rom = KanaRomaji.convert(fav.reading)
        rom.contains(words, true) ||
            fav.translationRu.contains(words, true) ||
            fav.translationEn.contains(words, true) ||
            fav.note.contains(words, true)
    }
}

/**
 * Стартовая выборка словаря: ~40% глаголов, ~20% прилагательных, остальное — существительные;
 * слова с уровнем JLPT берутся с приоритетом (~65% для каждого типа), недостающее добирается
 * остальными.
 */
private fun buildStartupMix(
    verbs: List<VerbEntity>,
    adjs: List<AdjectiveEntity>,
    nouns: List<NounEntity>,
    leveledNouns: List<NounEntity>,
    seed: Long
): List<WordItem> {
    // Every shuffle draws from this one generator in a fixed order, so the same seed gives the
    // same mix only while the call order below stays the same.
    val rnd = Random(seed)
    val verbTake = (DICT_STARTUP_SIZE * DICT_STARTUP_VERB_SHARE).toInt()       // 800
    val adjTake  = (DICT_STARTUP_SIZE * DICT_STARTUP_ADJ_SHARE).toInt()        // 400
    val nounTake = DICT_STARTUP_SIZE - verbTake - adjTake                      // 800
    // Ключи глаголов и прилагательных — существительные с такими же ключами пропускаются.
    val takenKeys = HashSet<String>(verbs.size + adjs.size)
    for (v in verbs) takenKeys.add(v.infinitive + "|" + v.reading)
    for (a in adjs) takenKeys.add(a.kanji + "|" + a.reading)
    val keyNoun = { n: NounEntity -> n.kanji + "|" + n.reading }
    // Nouns whose kanji|reading key matches a verb or adjective are dropped, so the same word
    // never appears twice in the mix.
    val nounLeveled = leveledNouns
        .filter { keyNoun(it) !in takenKeys && it.jlptLevel.isNotBlank() }
        .distinctBy(keyNoun)
        .shuffled(rnd)
    // Neutral nouns that share a key with a leveled noun are excluded, so joining the two lists
    // adds no duplicates.
    val leveledKeys = nounLeveled.map(keyNoun).toHashSet()
    val nounNeutral = nouns
        .filter { keyNoun(it) !in takenKeys && keyNoun(it) !in leveledKeys }
        .distinctBy(keyNoun)
        .shuffled(rnd)

    /** Берёт [take] элементов с приоритетом «уровневых» (JLPT не пуст): ~65% из уровневых. */
    fun <T> pick(rnd: Random, pool: List<T>, take: Int, isLeveled: (T) -> Boolean): List<T> {
        // With take 800, the quota is (800 * 0.65).toInt() = 520.
        val leveledQuota = (take * 0.65f).toInt()
        val shuffled = pool.shuffled(rnd)
        val leveled = shuffled.filter(isLeveled)
        val rest = shuffled.filterNot(isLeveled)
        val lPick = leveled.take(leveledQuota)
        // Neutral items come first, then leveled ones beyond the quota. With take 400 and only 100
        // leveled items, all 100 are used and 300 come from the rest. A smaller pool returns fewer
        // than take.
        val rPick = (rest + leveled.drop(lPick.size)).take(take - lPick.size)
        return lPick + rPick
    }

    val verbPick = pick(rnd, verbs, verbTake) { it.jlptLevel.isNotBlank() }
    val adjPick  = pick(rnd, adjs, adjTake) { it.jlptLevel.isNotBlank() }
    // Сначала существительные с уровнем, затем добор из остальных и оставшихся уровневых.
    val nounPick = (nounLeveled.take(nounTake * 65 / 100) +
        (nounNeutral + nounLeveled.drop(nounTake * 65 / 100)).take(nounTake - nounTake * 65 / 100))
    // Without this shuffle the result would be grouped by type: verbs, then adjectives, then
    // nouns.
    return (verbPick.map(WordItem::Verb) + adjPick.map(WordItem::Adj) + nounPick.map(WordItem::Noun))
        .shuffled(rnd)
}

/** Забирает остаток горизонтальной прокрутки и броска, вертикальный остаток не трогает. */
private val ConsumeLeftoverX = object : NestedScrollConnection {
    override fun onPostScroll(
        consumed: Offset, available: Offset, source: NestedScrollSource
    ): Offset = Offset(available.x, 0f)
    override suspend fun onPostFling(
        consumed: Velocity, available: Velocity
    ): Velocity = Velocity(available.x, 0f)
}
