package com.example.verbtrainer

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

/**
 * One pulse lasts 1000 ms and there are 3 pulses; the filter flash in DictionaryScreen plays the
 * same timing as three 500 ms rises, each followed by a 500 ms fall.
 */
private const val DICT_FILTER_FLASH_MS = 1000
private const val DICT_FILTER_FLASH_PULSES = 3
/**
 * Startup mix shares: with DICT_STARTUP_SIZE 2000, the verb share 0.4 and the adjective share 0.2
 * give the quotas computed in buildStartupMix, and nouns take what is left; 0.65 is the
 * JLPT-tagged share that function applies inside each quota.
 */
private const val DICT_STARTUP_ADJ_SHARE = 0.2f
private const val DICT_STARTUP_LEVELED_SHARE = 0.65f
private const val DICT_STARTUP_SIZE = 2000
private const val DICT_STARTUP_VERB_SHARE = 0.4f
private const val SEARCH_MORPH_MS = 220
/**
 * Stroke width in dp of the search chevron/cross glyph, converted to pixels inside
 * SearchChevronCross.
 */
private const val SEARCH_MORPH_STROKE = 2f

/** Иероглиф (CJK) — для определения, что запрос содержит японский текст. */
private fun isCjkChar(c: Char) = isIdeograph(c)

/** В запросе есть хоть один японский (кана или иероглиф) символ. */
internal fun isJapaneseQuery(q: String) = q.any { it.isKanaChar() || isCjkChar(it) }

/** Фильтр списка сохранённого: запрос (с обрезанными и сжатыми пробелами) ищется как
 *  регистронезависимая подстрока. Для японского запроса проверяются только ключ и чтение,
 *  иначе ещё ромадзи чтения, переводы и заметка. */
fun filterFavorites(list: List<FavoriteEntity>, raw: String): List<FavoriteEntity> {
    // Trims the query and collapses every whitespace run into one space, so "  a   b " is matched
    // as "a b"; a blank query returns the input list unchanged.
    val words = raw.trim().replace(Regex("""\s+"""), " ")
    if (words.isEmpty()) return list
    // Decided once per call rather than per favourite: any kana or ideograph in the query limits
    // the match to key and reading.
    val wantJa = isJapaneseQuery(words)
    return list.filter { fav ->
        if (fav.itemKey.contains(words, true)) return@filter true
        if (fav.reading.contains(words, true)) return@filter true
        if (wantJa) return@filter false
        // The reading goes through KanaRomaji.convert on each call and is compared like the other
        // text fields, case-insensitively.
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
    // A single Random seeded once drives every shuffle in a fixed order, so equal inputs and an
    // equal seed rebuild the same mix; adding, removing or reordering a shuffle changes every
    // later draw.
    val rnd = Random(seed)
    val verbTake = (DICT_STARTUP_SIZE * DICT_STARTUP_VERB_SHARE).toInt()       // 800
    val adjTake  = (DICT_STARTUP_SIZE * DICT_STARTUP_ADJ_SHARE).toInt()        // 400
    // toInt truncates the two shares, and nouns take the remainder, so the three quotas always add
    // up to DICT_STARTUP_SIZE: 800 + 400 + 800 = 2000.
    val nounTake = DICT_STARTUP_SIZE - verbTake - adjTake                      // 800
    // Ключи глаголов и прилагательных — существительные с такими же ключами пропускаются.
    val takenKeys = HashSet<String>(verbs.size + adjs.size)
    // Keys join spelling and reading with a pipe; a noun with the same spelling and reading as any
    // verb or adjective is left out of both noun pools.
    for (v in verbs) takenKeys.add(v.infinitive + "|" + v.reading)
    for (a in adjs) takenKeys.add(a.kanji + "|" + a.reading)
    val keyNoun = { n: NounEntity -> n.kanji + "|" + n.reading }
    // Leveled noun pool: keys already taken by verbs or adjectives and entries with a blank level
    // are dropped, duplicates by key keep their first occurrence, and the rest is shuffled.
    val nounLeveled = leveledNouns
        .filter { keyNoun(it) !in takenKeys && it.jlptLevel.isNotBlank() }
        .distinctBy(keyNoun)
        .shuffled(rnd)
    // The neutral pool excludes every leveled key, so a noun present in both input lists can be
    // picked only once.
    val leveledKeys = nounLeveled.map(keyNoun).toHashSet()
    val nounNeutral = nouns
        .filter { keyNoun(it) !in takenKeys && keyNoun(it) !in leveledKeys }
        .distinctBy(keyNoun)
        .shuffled(rnd)

    /** Берёт [take] элементов с приоритетом «уровневых» (JLPT не пуст): ~65% из уровневых. */
    fun <T> pick(rnd: Random, pool: List<T>, take: Int, isLeveled: (T) -> Boolean): List<T> {
        // Example with take 800: the quota is 520; if the shuffled pool holds 300 leveled items,
        // lPick gets all 300 and rPick fills the other 500 from non-leveled items, then from
        // leftover leveled ones.
        val leveledQuota = (take * 0.65f).toInt()
        // The pool is shuffled with the shared generator, and the leveled and non-leveled filters
        // keep that shuffled order.
        val shuffled = pool.shuffled(rnd)
        val leveled = shuffled.filter(isLeveled)
        val rest = shuffled.filterNot(isLeveled)
        val lPick = leveled.take(leveledQuota)
        // Non-leveled items come before the leveled overflow, so extra leveled items are used only
        // when the rest runs short; the result is shorter than take when the pool is smaller than
        // take.
        val rPick = (rest + leveled.drop(lPick.size)).take(take - lPick.size)
        return lPick + rPick
    }

    // Verbs and adjectives go through pick, which shuffles again; the noun pools are already
    // shuffled and are sliced directly below.
    val verbPick = pick(rnd, verbs, verbTake) { it.jlptLevel.isNotBlank() }
    val adjPick  = pick(rnd, adjs, adjTake) { it.jlptLevel.isNotBlank() }
    // Сначала существительные с уровнем, затем добор из остальных и оставшихся уровневых.
    val nounPick = (nounLeveled.take(nounTake * 65 / 100) +
        (nounNeutral + nounLeveled.drop(nounTake * 65 / 100)).take(nounTake - nounTake * 65 / 100))
    // The final shuffle interleaves the three classes, which would otherwise stay in verb,
    // adjective, noun blocks.
    return (verbPick.map(WordItem::Verb) + adjPick.map(WordItem::Adj) + nounPick.map(WordItem::Noun))
        .shuffled(rnd)
}

/** Забирает остаток горизонтальной прокрутки и броска, вертикальный остаток не трогает. */
private val ConsumeLeftoverX = object : NestedScrollConnection {
    // Reporting the whole horizontal leftover as consumed keeps it from reaching outer scroll
    // containers, while the vertical leftover still travels up; the same split applies to fling
    // velocity below.
    override fun onPostScroll(
        consumed: Offset, available: Offset, source: NestedScrollSource
    ): Offset = Offset(available.x, 0f)
    override suspend fun onPostFling(
        consumed: Velocity, available: Velocity
    ): Velocity = Velocity(available.x, 0f)
}

// Screen for the offline dictionary. Wrapped in a [CompositionLocalProvider] that flags dictionary
// decoration whenever a dictionary palette is active.
//   The screen-internal mode switch: null = unified All mode (verbs, adjectives and nouns merged
// in one list, see [buildStartupMix]); "Verb"/"Adjective" keep that word class, "Kanji" shows
// single-kanji cards, and any other part-of-speech value filters words by it
// (see [matchesPosFilter]).
@Composable
fun DictionaryScreen(vm: QuizViewModel, hw: HandwritingInputState = rememberHandwritingInput()) {
    // Localised strings, passed on to DictionaryContent.
    val strings = LocalStrings.current
    // Theme overrides for the screen chrome and card palette.
    val appTheme = LocalAppTheme.current
    // A null palette means the theme has no dictionary palette; components then fall back to
    // Material colours, and the decoration flag below is false.
    val palette = dictPalette(appTheme)
    val focusManager = LocalFocusManager.current
    // Null when the host is not MainActivity; every activity write below then becomes a no-op
    // through the safe call.
    val activity = LocalContext.current as? MainActivity
    // Passed into DictionaryContent, which can change it; here it only feeds
    // activity.dictCanvasOpen together with the query.
    val canvasOpen = remember { mutableStateOf(false) }

    // The overlay flag must fall on whatever ends the session, including leaving the screen.
    DisposableEffect(activity) {
        onDispose {
            canvasOpen.value = false
            activity?.dictCanvasOpen = false
        }
    }
    // Keyed on the query's emptiness rather than its text, so typing more characters does not
    // rerun the effect; the activity flag is true only while the flag is set and the query is
    // non-empty.
    DisposableEffect(activity, canvasOpen.value, vm.searchQuery.isNotEmpty()) {
        activity?.dictCanvasOpen = canvasOpen.value && vm.searchQuery.isNotEmpty()
        onDispose { }
    }

    // Saveable, so the mode survives recreation; the dialog-trigger states below use plain
    // remember and are reset instead.
    val selectedPosState = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedPos by selectedPosState
    // Each of these holders opens a dialog at the end of this function while it is non-null;
    // dialogs set it back to null to close.
    val groupTheory = remember { mutableStateOf<Int?>(null) }
    val menuItem = remember { mutableStateOf<WordItem?>(null) }
    // Editor opened from a card menu, prefilled from an existing word.
    val editItem = remember { mutableStateOf<WordItem?>(null) }
    // Word for the suggestion dialog, set from inside DictionaryContent.
    val suggestWord = remember { mutableStateOf<String?>(null) }
    val adjTheory = remember { mutableStateOf<String?>(null) }

    // Same whitespace normalisation as filterFavorites, so "  a   b " searches as "a b".
    val q = vm.searchQuery.trim().replace(Regex("\\s+"), " ")
    // Kana↔romaji swap of the query; when the swap changes nothing only the query itself is matched.
    val swapped = KanaRomaji.swapKana(q)
    // When swapping changes nothing, the swapped variant is skipped in every match test below.
    val swapSame = swapped == q

    val allVerbs = vm.allVerbs
    val allAdj = vm.allAdjectives
    val nouns = vm.startupNouns
    val nounsLeveled = vm.startupLeveledNouns
    val startupSeed = vm.startupSeed
    // Rebuilt only when one of the lists or the seed changes, so the startup order stays put
    // across recompositions.
    val startupMix = remember(allVerbs, allAdj, nouns, nounsLeveled, startupSeed) {
        buildStartupMix(allVerbs, allAdj, nouns, nounsLeveled, vm.startupSeed)
    }

    // With an empty search, pinning a part of speech other than verbs, adjectives or kanji
    // lists all words of that part of speech.
    val pinPos = q.isEmpty() && selectedPos != null && selectedPos != "Verb" &&
        selectedPos != "Adjective" && selectedPos != "Kanji"
    // Kanji mode with an empty search browses the kanji catalogue.
    val pinKanji = q.isEmpty() && selectedPos == "Kanji"
    // Selected JLPT levels from the view model; empty means no level filter.
    val dictLevels = vm.dictLevels
    // Level-only browse: with an empty search a bare JLPT level also lists nouns of that level.
    val pinLevel = q.isEmpty() && selectedPos == null && dictLevels.isNotEmpty()
    // Restarts when query, mode, levels or refresh tick change, cancelling a running branch; a
    // non-empty query wins over every pin, and pinKanji, pinPos and pinLevel cannot hold together
    // because they need different selectedPos values; each branch clears the stream it does not
    // fill, so results from the previous mode are not merged in.
    LaunchedEffect(q, selectedPos, dictLevels, vm.dictRefreshTick) {
        when {
            q.isNotEmpty() -> {
                // In Kanji mode only kanji are searched; noun results are cleared instead.
                if (selectedPos == "Kanji") vm.clearNounResults()
                else vm.searchNouns(q, selectedPos)
                vm.searchKanji(q)
            }
            pinKanji -> {
                vm.browseKanji()
                vm.clearNounResults()
            }
            pinPos -> {
                // pinPos already requires a non-null selectedPos.
                vm.filterNounsByPos(selectedPos!!)
                vm.clearKanjiResults()
            }
            pinLevel -> {
                vm.filterNounsByLevel()
                vm.clearKanjiResults()
            }
            else -> {
                vm.clearNounResults()
                vm.clearKanjiResults()
            }
        }
    }

    // Every verb and adjective is wrapped on each composition; query matching for them happens
    // later in mixItems.
    val topItems = buildList {
        addAll(allVerbs.map { WordItem.Verb(it) })
        addAll(allAdj.map { WordItem.Adj(it) })
    }
    // Noun hits of a search, without words already listed as verbs or adjectives
    // (same spelling and reading).
    val searchNounRows: List<WordItem> = if (q.isNotEmpty()) {
        // Same spelling|reading key as in buildStartupMix, so a noun hit equal to a known verb or
        // adjective is not listed twice.
        val known = HashSet<String>(allVerbs.size + allAdj.size).apply {
            allVerbs.forEach { add("${it.infinitive}|${it.reading}") }
            allAdj.forEach { add("${it.kanji}|${it.reading}") }
        }
        vm.nounResults.filter { "${it.kanji}|${it.reading}" !in known }
            .map { WordItem.Noun(it) }
    } else emptyList()
    // With a pinned part of speech the noun results come from filterNounsByPos and are shown
    // unchanged.
    val posNounRows: List<WordItem> =
        if (pinPos) vm.nounResults.map { WordItem.Noun(it) }
        else emptyList()
    // Level browse merges noun hits after verbs/adjectives, without duplicates of them.
    val levelNounRows: List<WordItem> = if (pinLevel) {
        val known = HashSet<String>(allVerbs.size + allAdj.size).apply {
            allVerbs.forEach { add("${it.infinitive}|${it.reading}") }
            allAdj.forEach { add("${it.kanji}|${it.reading}") }
        }
        vm.nounResults.filter { "${it.kanji}|${it.reading}" !in known }
            .map { WordItem.Noun(it) }
    } else emptyList()
    // Kanji cards appear for a query in All or Kanji mode, and in the Kanji browse with an empty
    // query.
    val kanjiStream: List<WordItem> =
        if ((!q.isEmpty() && (selectedPos == null || selectedPos == "Kanji")) || pinKanji)
            model@ vm.kanjiResults.map { WordItem.Kanji(it) } else emptyList()
    // A single-kanji card is dropped when the same kanji already appears as a matching word;
    // in Kanji mode the cards are the results themselves and stay.
    val kanjiRows = if (selectedPos != "Kanji" && !pinKanji) {
        // A Japanese query skips romaji and translation matching, as in the verb and adjective
        // filter below.
        val typedJapanese = isJapaneseQuery(q)
        // Collects kanji that already show up as a single-kanji word among noun results and
        // matching verbs and adjectives; for example a noun 山 in the results removes the kanji
        // card 山.
        val set = HashSet<String>()
        vm.nounResults.forEach { n ->
            singleKanji(n.kanji)?.let(set::add)
        }
        // The verb test repeats the one in mixItems, so only verbs that are actually listed can
        // hide a kanji card.
        allVerbs.forEach { v ->
            if (v.infinitive.contains(q, true) || v.reading.contains(q, true) ||
                (!swapSame && (v.infinitive.contains(swapped, true) ||
                    v.reading.contains(swapped, true))) ||
                (!typedJapanese && (v.romaji.contains(q, true) ||
                    v.translationRu.contains(q, true) || v.translationEn.contains(q, true)))
            ) singleKanji(v.infinitive)?.let(set::add)
        }
        allAdj.forEach { a ->
            if (a.kanji.contains(q, true) || a.reading.contains(q, true) ||
                (!swapSame && (a.kanji.contains(swapped, true) ||
                    a.reading.contains(swapped, true))) ||
                (!typedJapanese && (a.translationRu.contains(q, true) ||
                    a.translationEn.contains(q, true)))
            ) singleKanji(a.kanji)?.let(set::add)
        }
        // The cast holds because kanjiStream holds only WordItem.Kanji entries.
        kanjiStream.filter {
            (it as WordItem.Kanji).e.kanji !in set
        }
    } else kanjiStream
    // With an empty query at most one of posNounRows and levelNounRows is non-empty, since pinPos
    // needs a mode and pinLevel needs none.
    val mixItems = if (q.isEmpty()) {
        topItems + posNounRows + levelNounRows + kanjiRows
    } else {
        val typedJapanese = isJapaneseQuery(q)
        // Verbs match on spelling or reading, then on the kana/romaji-swapped query, then, for
        // non-Japanese queries, on romaji and translations; adjectives do the same without romaji.
        topItems.filter {
            when (it) {
                is WordItem.Verb -> {
                    val e = it.e
                    e.infinitive.contains(q, true) || e.reading.contains(q, true) ||
                        (!swapSame && (e.infinitive.contains(swapped, true) ||
                            e.reading.contains(swapped, true))) ||
                        (!typedJapanese && (e.romaji.contains(q, true) ||
                            e.translationRu.contains(q, true) || e.translationEn.contains(q, true)))
                }
                is WordItem.Adj -> {
                    val e = it.e
                    e.kanji.contains(q, true) || e.reading.contains(q, true) ||
                        (!swapSame && (e.kanji.contains(swapped, true) ||
                            e.reading.contains(swapped, true))) ||
                        (!typedJapanese && (e.translationRu.contains(q, true) ||
                            e.translationEn.contains(q, true)))
                }
                is WordItem.Noun -> true
                is WordItem.Kanji -> true
            }
        } + searchNounRows + kanjiRows
    }
    // JLPT level hard filter: applies to every stream above.
    val levelFiltered = if (dictLevels.isEmpty()) mixItems
        else mixItems.filter { it.jlptLevel in dictLevels }
    // Level order for sorting: N5 ranks 0 and N1 ranks 4.
    val levels = listOf("N5", "N4", "N3", "N2", "N1")
    // A level absent from the list, including null, ranks 5 and sorts after N1.
    fun levelRank(level: String?): Int {
        val index = levels.indexOf(level)
        return if (index < 0) levels.size else index
    }
    // Part-of-speech hard filter, after the level filter.
    val displayed = if (selectedPos != null) levelFiltered.filter { matchesPosFilter(it, selectedPos!!) }
        else levelFiltered

    // var because alternative-form duplicates are removed from it further down; with a blank query
    // sortedBy is stable, so items within one level keep their mixItems order.
    var ranked = if (q.isBlank()) {
        displayed.sortedBy { levelRank(it.jlptLevel) }
    } else {
        // Ascending comparison: a lower match rank always wins, then a shorter match length, then
        // level, meaning index, word length and finally the text itself, so two different words
        // never tie.
        displayed.map { DictSortKey(it, matchRank(it, q), matchLen(it, q), matchMeaningIdx(it, q)) }
            .sortedWith(
                compareBy<DictSortKey>(
                    { it.rank },
                    { it.len },
                    { levelRank(it.item.jlptLevel) },
                    { it.meaningIdx },
                    { it.item.wordText.length },
                    { it.item.wordText },
                )
            )
            .map { it.item }
    }

    // With no query and no mode the count comes from view-model totals; otherwise noun matches
    // plus the non-noun rows shown, for example 12 noun matches and 5 verbs, adjectives or kanji
    // give 17.
    val nounCount = if (q.isEmpty() && selectedPos == null) {
        if (dictLevels.isNotEmpty()) vm.dictLevelCount else vm.nounCount
    } else {
        vm.nounMatchCount + ranked.count { it !is WordItem.Noun }
    }

    val listState = rememberLazyListState()
    // Set when the user changes the stream, so the list opens at the top.
    var pinListTop by rememberSaveable { mutableStateOf(false) }
    // Levels are sorted before joining, so selecting N1 then N5 or N5 then N1 gives the same key
    // "N1,N5".
    val scrollKey = listOf(q, selectedPos ?: "", dictLevels.sorted().joinToString(","))
    // Saveable so that after recreation the effect sees the same key and does not jump back to the
    // top.
    var previousScrollKey by rememberSaveable { mutableStateOf(scrollKey) }
    // Only a real change of query, mode or levels pins the list and scrolls to the first item.
    LaunchedEffect(scrollKey) {
        if (previousScrollKey != scrollKey) {
            previousScrollKey = scrollKey
            pinListTop = true
            listState.scrollToItem(0)
        }
    }
    // Dragging the list closes the keyboard and releases the top pin.
    LaunchedEffect(listState) {
        // Collects for as long as the same list state lives; only the start of a drag reacts.
        listState.interactionSource.interactions.collect { interaction ->
            if (interaction is DragInteraction.Start) {
                focusManager.clearFocus()
                pinListTop = false
            }
        }
    }

    // Browse list: the startup mix, the level-sorted list for a bare level, or the filtered
    // list; verb/adjective modes are shuffled with the per-refresh browse seed.
    val browseList = remember(
        selectedPos, allVerbs, allAdj, vm.nounResults, vm.kanjiResults, startupMix,
        vm.browseSeed, dictLevels, q.isBlank(),
    ) {
        // No mode: a selected level shows the ranked list, otherwise the startup mix; noun
        // part-of-speech and Kanji modes keep the filtered order; verb and adjective modes are
        // shuffled.
        when {
            selectedPos == null -> if (dictLevels.isNotEmpty()) ranked else startupMix
            selectedPos != "Verb" && selectedPos != "Adjective" -> displayed
            else -> displayed.shuffled(Random(vm.browseSeed))
        }
    }
    // Reset to 0 when the mode or the blankness of the query changes.
    val visibleCount = rememberSaveable(selectedPos, q.isBlank()) { mutableStateOf(0) }
    LaunchedEffect(listState, browseList, selectedPos, q.isBlank(), dictLevels) {
        // Emits the index of the last laid-out item, -1 when nothing is laid out, so the count
        // becomes at least the number of items reached and never goes down.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect { lastIndex ->
                if (lastIndex + 1 > visibleCount.value) visibleCount.value = lastIndex + 1
                // During part-of-speech or level browsing, reaching the last item of browseList
                // asks the view model for more nouns.
                if ((pinPos || pinLevel) && lastIndex >= browseList.size - 1) vm.loadMoreNounBrowse()
            }
    }

    // Maps an alternative-form key to the key of the word that owns it.
    val dupOwners = LocalDupOwners.current
    val dupOwnerOf: (WordItem) -> String? = { item ->
        dupOwners[DictAltForm.key(item.wordText, item.favReading)]
    }
    // Row renderer handed to DictionaryContent; each row gets the shared dialog holders.
    val rowContent: @Composable (WordItem) -> Unit = { item ->
        DictionaryWordRow(dupOwnerOf, q, vm, groupTheory, menuItem, adjTheory, item)
    }
    // A search hit whose alternative-form owner is itself among the hits is hidden.
    if (!q.isBlank() && dupOwners.isNotEmpty()) {
        // Keys of every ranked item, built before filtering, so an alternative form is hidden only
        // when its owner is itself a hit.
        val shownKeys = ranked.mapTo(HashSet()) { DictAltForm.key(it.wordText, it.favReading) }
        ranked = ranked.filterNot { item ->
            val owner = dupOwnerOf(item)
            owner != null && owner in shownKeys
        }
    }
    // Homograph folding applies only to search results; browsing uses browseList.
    val folded = if (q.isBlank()) emptyList() else foldHomographs(ranked)
    // Keys of expanded groups, cleared when the mode, query or levels change.
    val expanded = remember(selectedPos, q, dictLevels) { mutableStateListOf<String>() }

    // Keep the newest results at the top while the list is pinned.
    LaunchedEffect(folded.firstOrNull(), folded.size, vm.deconjResults.isNotEmpty()) {
        if (!pinListTop || q.isBlank()) return@LaunchedEffect
        // runCatching keeps a failed or cancelled scroll, such as one cut off when the keys change
        // mid-animation, from escaping the effect.
        runCatching { listState.animateScrollToItem(0) }
    }

    // Flashes the active filters three times when a search starts under a level or POS filter.
    val filterFlash = remember { Animatable(0f) }
    val searchStarted = q.isNotBlank()
    // Keyed on a boolean, so it starts on the blank-to-typed change and not on every keystroke;
    // nothing flashes when no level or mode is active.
    LaunchedEffect(searchStarted) {
        if (!searchStarted || (dictLevels.isEmpty() && selectedPos == null)) return@LaunchedEffect
        // Starting from 0 keeps the three pulses even if a previous flash was cut off part-way.
        filterFlash.snapTo(0f)
        repeat(3) {
            filterFlash.animateTo(1f, tween(500))
            filterFlash.animateTo(0f, tween(500))
        }
    }

    // Order of the part-of-speech choices offered by DictionaryContent.
    val posOptions = listOf(
        "Kanji", "Noun", "Verb", "Adjective", "Adverb", "Expression", "Pronoun", "Conjunction",
        "Particle", "Interjection", "Counter", "Numeral", "Prefix", "Suffix", "Auxiliary",
    )
    // Rows read LocalDictionaryDecoration to learn whether a dictionary palette is active.
    CompositionLocalProvider(LocalDictionaryDecoration provides (palette != null)) {
        DictionaryContent(
            focusManager, dictLevels, vm, palette, filterFlash, hw, canvasOpen, strings, nounCount,
            posOptions, selectedPosState, q, listState, browseList, visibleCount, folded, expanded,
            rowContent, suggestWord,
        )
    }

    // Dialogs follow the content so they draw above it; each clears its own holder on dismiss.
    groupTheory.value?.let { group ->
        VerbGroupTheoryDialog(group, { groupTheory.value = null })
    }
    adjTheory.value?.let { type ->
        AdjConjTheoryDialog(type, { adjTheory.value = null })
    }
    // The edit action closes the menu before opening the editor, so only one of the two is shown
    // at a time.
    menuItem.value?.let { item ->
        WordRowMenu(
            vm,
            item,
            { menuItem.value = null },
            {
                menuItem.value = null
                editItem.value = item
            },
        )
    }
    // Suggestion dialog opened from the content with a bare word.
    suggestWord.value?.let { word ->
        SuggestWordDialog(vm, word) { suggestWord.value = null }
    }
    // The editor is prefilled from the word's reading and Russian and English translations, and
    // told whether the item is a kanji card.
    editItem.value?.let { item ->
        SuggestWordDialog(
            vm, item.wordText, item.favReading, item.favRu, item.favEn, item is WordItem.Kanji,
        ) { editItem.value = null }
    }
}

/**
 * Adapts DictionaryScreen's row parameters to dictionaryItem, resolving the alternative-form owner
 * once per row and owner mapping instead of on every call.
 */
@Composable
private fun DictionaryWordRow(
    onDupOwnerKey: (WordItem) -> String?,
    query: String,
    model: QuizViewModel,
    pendingTheory: MutableState<Int?>,
    pendingMenu: MutableState<WordItem?>,
    pendingAdjTheory: MutableState<String?>,
    row: WordItem,
) {
    // One alt-form owner lookup per card and owner mapping, redone when the mapping changes.
    val altKey = remember(row, onDupOwnerKey) { onDupOwnerKey(row) }
    dictionaryItem(
        groupFilter = pendingTheory,
        model = model,
        searchQuery = query,
        selectedItem = pendingMenu,
        adjType = pendingAdjTheory,
        dupOwnerOf = { altKey },
        item = row,
    )
}

/**
 * Read and write helpers for a Boolean state holder.
 */
private fun searchActive(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSearchActive(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Stores a back handler on the activity that clears a non-empty query while search is active; the
 * returned object removes it on dispose only if it is still this same instance.
 */
private fun androidx.compose.runtime.DisposableEffectScope.searchBackEffect(
    activity: MainActivity?,
    model: QuizViewModel,
    searchActiveState: androidx.compose.runtime.MutableState<Boolean>
): DisposableEffectResult {
    // One lambda instance is built, so the identity check in SearchBackDisposable can tell it
    // apart from a newer handler.
    val handler = { searchBackHandled(model = model, searchActiveState = searchActiveState) }
    activity?.searchBackBeforeIme = handler
    return SearchBackDisposable(activity, handler)
}

/**
 * Conditions are read once when the effect runs, so the caller's effect keys decide when
 * registration is re-evaluated; with no registration the disposable has nothing to remove.
 */
private fun androidx.compose.runtime.DisposableEffectScope.searchBackCallbackEffect(
    activity: MainActivity?,
    model: QuizViewModel,
    searchActiveState: androidx.compose.runtime.MutableState<Boolean>
): DisposableEffectResult {
    val callback: OnBackInvokedCallback?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null && searchActive(searchActiveState) && model.searchQuery.isNotEmpty()) {
        callback = OnBackInvokedCallback {
            clearSearchFromBack(model = model)
        }
        // PRIORITY_OVERLAY ranks above the default priority, so this callback gets the back press
        // before default-priority callbacks.
        activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_OVERLAY,
            callback
        )
    } else {
        callback = null
    }
    // The SDK check is repeated in dispose because the dispatcher API exists only on API 33+; on
    // older devices the callback is always null.
    return BackCallbackDisposable(callback, activity)
}

// Returns true when the back press was consumed by clearing the search query.
private fun searchBackHandled(model: QuizViewModel, searchActiveState: androidx.compose.runtime.MutableState<Boolean>) =
    if (!searchActive(searchActiveState) || model.searchQuery.isEmpty()) {
        false
    } else {
        // Clears the query and reports the press as consumed.
        model.searchQuery = ""
        true
    }

/**
 * Back callback action: clears the query without checking any state, since the callback is
 * registered only while there is something to clear.
 */
private fun clearSearchFromBack(model: QuizViewModel) {
    model.searchQuery = ""
}

/**
 * Remembered holder starting at null.
 */
@androidx.compose.runtime.Composable
private fun nullableStateHolder(): androidx.compose.runtime.MutableState<Any?> = remember { mutableStateOf<Any?>(null) }

private fun typeFilter(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun groupFilter(state: androidx.compose.runtime.MutableState<Int?>): Int? = state.value

private fun setGroupFilter(state: androidx.compose.runtime.MutableState<Int?>, value: Int) {
    state.value = value
}

private fun selectedItem(state: androidx.compose.runtime.MutableState<WordItem?>): WordItem? = state.value

private fun pendingItem(state: androidx.compose.runtime.MutableState<WordItem?>): WordItem? = state.value

private fun readingFilter(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun adjType(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun setAdjType(state: androidx.compose.runtime.MutableState<String?>, value: String) {
    state.value = value
}

// Levels missing from the list sort after all listed ones.
private fun levelRank(levels: List<String>, level: String): Int {
    // With levels N5 to N1, "N3" ranks 2 and an unknown level ranks 99.
    val rank = levels.indexOf(level)
    return if (rank < 0) 99 else rank
}

/**
 * Sort key: level rank of the sorted item, based on the given list.
 */
private fun sortByLevel(levels: List<String>, it: DictSortKey) = levelRank(levels, it.item.jlptLevel)

/**
 * Sort keys that read the match rank, match length and meaning index of a DictSortKey.
 */
private fun rankSortKey(it: DictSortKey) = it.rank

private fun lenSortKey(it: DictSortKey) = it.len

private fun meaningSortKey(it: DictSortKey) = it.meaningIdx

/**
 * Items with a frequency rank above 0 get 0 and sort before items without one, which get 1.
 */
private fun freqPresenceKey(it: DictSortKey) = if (it.item.freqRank > 0) 0 else 1

/**
 * Negated, so an ascending sort puts a larger frequency rank first: 500 becomes -500 and comes
 * before 100 as -100.
 */
private fun negFreqKey(it: DictSortKey) = -it.item.freqRank

/**
 * Remembered Boolean holder starting at false.
 */
@androidx.compose.runtime.Composable
private fun booleanStateHolder(): androidx.compose.runtime.MutableState<Boolean> = remember { mutableStateOf(false) }

private fun showFilters(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setShowFilters(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@androidx.compose.runtime.Composable
private fun listStateHolder(initialValue: List<String>): androidx.compose.runtime.MutableState<List<String>> = remember { mutableStateOf(initialValue) }

private fun typeList(state: androidx.compose.runtime.MutableState<List<String>>): List<String> = state.value

/**
 * Remembered Int holder starting at 200.
 */
@androidx.compose.runtime.Composable
private fun intStateHolder(): androidx.compose.runtime.MutableState<Int> = remember { mutableStateOf(200) }

private fun pageSize(state: androidx.compose.runtime.MutableState<Int>): Int = state.value

private fun setPageSize(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Looks up the same spelling-and-reading key that DictionaryScreen uses for duplicate owners.
 */
private fun altFormFor(allAltForms: Map<String, String>, item: WordItem) =
    allAltForms[DictAltForm.key(item.wordText, item.favReading)]

/**
 * Draws one dictionary row by item class; every click lambda is remembered with keys so rows do
 * not get new lambdas on each recomposition.
 */
@androidx.compose.runtime.Composable
private fun dictionaryItem(
    groupFilter: androidx.compose.runtime.MutableState<Int?>,
    model: QuizViewModel,
    searchQuery: String,
    selectedItem: androidx.compose.runtime.MutableState<WordItem?>,
    adjType: androidx.compose.runtime.MutableState<String?>,
    dupOwnerOf: (WordItem) -> String?,
    item: WordItem
) {
    // When non-null, a tap opens the owner's card instead of this word's own card.
    val dup = dupOwnerOf(item)
    when (item) {
        is WordItem.Verb -> {
            val e = item.e
            // Frequency rank is shown only while searching; browse rows pass 0.
            val freq = if (searchQuery.isBlank()) 0 else e.freqRank
            // Favourite status is looked up by type tag and spelling.
            val favorite = model.favoriteStatusOf("verb", e.infinitive)
            // Keyed on the owner as well as the item, so the lambda follows a change of owner.
            val onDupClick = remember(dup, model, item) {
                {
                    if (dup != null) {
                        model.openDupOwner(dup)
                    } else {
                        model.openVerbCard(item.e)
                    }
                }
            }
            val onKanjiClick = remember(model) { { literal: String ->
                model.openKanjiCard(literal)
            } }
            // Writes the verb group into the holder DictionaryScreen watches to open
            // VerbGroupTheoryDialog.
            val onGroupClick = remember(item) { {
                setGroupFilter(groupFilter, item.e.group)
            } }
            // The long press gets the menu holder that DictionaryScreen watches to show
            // WordRowMenu.
            val onPartOfSpeechClick = remember(item) { {
                selectWord(selectedItem, item)
            } }
            VerbListItem(
                verb = e,
                onClick = onDupClick,
                freqRank = freq,
                onKanjiTap = onKanjiClick,
                onConjTap = onGroupClick,
                onLongClick = onPartOfSpeechClick,
                favStatus = favorite
            )
        }
        is WordItem.Adj -> {
            val e = item.e
            // Same frequency rule as for verbs: 0 while browsing.
            val freq = if (searchQuery.isBlank()) 0 else e.freqRank
            val favorite = model.favoriteStatusOf("adjective", e.kanji)
            val onDupClick = remember(dup, model, item) {
                {
                    if (dup != null) model.openDupOwner(dup)
                    else model.openAdjectiveCard(item.e)
                }
            }
            val onKanjiClick = remember(model) { { literal: String ->
                model.openKanjiCard(literal)
            } }
            // Writes the adjective type into the holder that opens AdjConjTheoryDialog.
            val onTypeClick = remember(item) { {
                setAdjType(adjType, item.e.type)
            } }
            val onPartOfSpeechClick = remember(item) { {
                selectWord(selectedItem, item)
            } }
            AdjListItem(
                adj = e,
                onClick = onDupClick,
                freqRank = freq,
                onKanjiTap = onKanjiClick,
                onConjTap = onTypeClick,
                onLongClick = onPartOfSpeechClick,
                favStatus = favorite
            )
        }
        is WordItem.Noun -> {
            val e = item.e
            val freq = if (searchQuery.isBlank()) 0 else e.freqRank
            val favorite = model.favoriteStatusOf("noun", e.kanji)
            val onDupClick = remember(dup, model, item) {
                {
                    if (dup != null) model.openDupOwner(dup)
                    else model.openNounCard(item.e)
                }
            }
            val onKanjiClick = remember(model) { { literal: String ->
                model.openKanjiCard(literal)
            } }
            // A particle tap stores the pattern on the view model as an article request.
            val onParticleClick = remember(model) { { pattern: String ->
                model.particleArticleRequest = pattern
            } }
            val onPartOfSpeechClick = remember(item) { {
                onWordClick(item, selectedItem)
            } }
            NounListItem(
                noun = e,
                onClick = onDupClick,
                freqRank = freq,
                onKanjiTap = onKanjiClick,
                onParticleTap = onParticleClick,
                onLongClick = onPartOfSpeechClick,
                favStatus = favorite
            )
        }
        is WordItem.Kanji -> {
            val e = item.e
            // Kanji rows carry no frequency rank and no alternative-form redirect.
            val onKanjiClick = remember(model, item) { {
                onKanjiClick(model, item)
            } }
            val onPartOfSpeechClick = remember(item) { {
                onWordSecondaryClick(item, selectedItem)
            } }
            KanjiListItem(
                k = e,
                onClick = onKanjiClick,
                onLongClick = onPartOfSpeechClick,
                favStatus = model.favoriteStatusOf("kanji", e.kanji)
            )
        }
    }
}

/**
 * Every edit goes straight into the view model's query.
 */
internal fun onSearchQueryChange(model: QuizViewModel, text: String) { model.searchQuery = text }
internal fun onSearchFocusChanged(
    focusState: FocusState,
    handwritingInputState: HandwritingInputState, searchFocusedState: MutableState<Boolean>
) {
    // Gaining focus also closes the handwriting input; losing focus leaves it as it is.
    searchFocusedState.value = focusState.isFocused
    if (focusState.isFocused) { handwritingInputState.close() }
}
@Composable
internal fun SearchPlaceholder(strings: Strings) {
    // Fixed grey placeholder colour, independent of the palette.
    Text(strings.searchPlaceholder, color = Color(0xFFB0B0B0), fontSize = 13.sp)
}
@Composable
internal fun SearchIcon(palette: DictPalette?) {
    // Palette search colour, or the current content colour without a palette.
    Icon(Icons.Default.Search, contentDescription = null, tint = palette?.searchIcon ?: LocalContentColor.current)
}
// The chevron opens the recent-words menu; once text is typed it turns into a cross that clears the query.
@Composable
internal fun SearchRow(
    handwritingInputState: HandwritingInputState,
    model: QuizViewModel,
    palette: DictPalette?,
    strings: Strings,
) {
    // Row order: handwriting pencil, photo button, then the chevron/cross button when it applies.
    androidx.compose.foundation.layout.Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        HandwritingPencil(
            handwritingInputState,
            Color(0xFFB0B0B0),
            Modifier.width(30.dp),
        )
        // A photo from the picker goes through OCR; the text the user marks is inserted as the query.
        var ocrUri by remember { mutableStateOf<Uri?>(null) }
        // The picker returns null on cancel, which leaves ocrUri null and the dialog hidden.
        val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { ocrUri = it }
        IconButton(
            onClick = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            modifier = Modifier.width(30.dp),
        ) {
            Icon(AppIcons.photoTb, contentDescription = tr("Text from photo", "Текст с фото"), tint = Color(0xFFB0B0B0))
        }
        // Inserting, closing and sending the text to the reader all clear ocrUri, which closes the
        // dialog.
        ocrUri?.let { uri ->
            PhotoOcrDialog(
                uri,
                onInsert = { model.searchQuery = it; ocrUri = null },
                onClose = { ocrUri = null },
                onOpenReader = { model.readerIncomingText = it; ocrUri = null },
            )
        }
        // The button is hidden only when both the query and the recent list are empty.
        val showChevron = model.searchQuery.isNotEmpty() || model.recentWords.isNotEmpty()
        if (showChevron) {
            var searchMenuOpen by remember { mutableStateOf(false) }
            // Animates 0 to 1 over 220 ms when text appears and back when it is cleared.
            val chevronProgress by animateFloatAsState(
                targetValue = if (model.searchQuery.isNotEmpty()) 1f else 0f,
                animationSpec = tween(220),
                label = "searchChevronCross",
            )
            Box(contentAlignment = Alignment.TopStart) {
                // One button with two actions: clear a non-empty query, otherwise open the recent
                // menu.
                IconButton(onClick = {
                    if (model.searchQuery.isNotEmpty()) {
                        model.searchQuery = ""
                    } else {
                        searchMenuOpen = true
                    }
                }) {
                    SearchChevronCross(
                        chevronProgress,
                        palette?.searchIcon ?: LocalContentColor.current,
                        if (model.searchQuery.isNotEmpty()) strings.close else strings.recentViewed,
                    )
                }
                // Also requires an empty query, so typing hides the menu.
                val recentMenuVisible = searchMenuOpen && model.searchQuery.isEmpty()
                RecentWordsMenu(
                    model = model,
                    palette = palette,
                    showMenu = recentMenuVisible,
                    onDismiss = { searchMenuOpen = false },
                )
            }
        }
    }
}

/**
 * The search-field button glyph: a down chevron at [progress] 0 that turns into a cross at 1, the
 * two strokes moving between the shapes in between.
 */
@Composable
private fun SearchChevronCross(progress: Float, color: Color, contentDescription: String) {
    Canvas(
        Modifier
            .size(24.dp)
            .semantics { this.contentDescription = contentDescription }
    ) {
        // Drawn in a 24 dp box; all coordinates are fractions of its size.
        val w = size.width
        val h = size.height
        val stroke = SEARCH_MORPH_STROKE.dp.toPx()
        // Linear interpolation of one point: at progress 0.5 the first stroke starts at (0.275,
        // 0.35), halfway between (0.25, 0.40) and (0.30, 0.30).
        fun at(x0: Float, y0: Float, x1: Float, y1: Float) =
            Offset(w * (x0 + (x1 - x0) * progress), h * (y0 + (y1 - y0) * progress))
        // Chevron: (0.25,0.40)–(0.50,0.65)–(0.75,0.40). Cross: (0.30,0.30)–(0.70,0.70) and
        // (0.70,0.30)–(0.30,0.70).
        drawLine(color, at(0.25f, 0.40f, 0.30f, 0.30f), at(0.50f, 0.65f, 0.70f, 0.70f), stroke, StrokeCap.Round)
        // The second stroke's end moves from the chevron tip to the lower left, so the strokes
        // cross as progress nears 1.
        drawLine(color, at(0.75f, 0.40f, 0.70f, 0.30f), at(0.50f, 0.65f, 0.30f, 0.70f), stroke, StrokeCap.Round)
    }
}
@Composable
internal fun RecentWordsFilters(
    wordClassFilter: List<String>,
    searchText: MutableState<String?>,
    model: QuizViewModel,
    filterReveal: Animatable<Float, AnimationVector1D>,
) {
    // A choice updates both the local holder and the view model's word-class filter; the reveal
    // progress is passed as a lambda, so its value is read where the filters use it rather than
    // here.
    StyleEDictionaryPosFilters(
        wordClassFilter,
        searchText.value,
        { searchText.value = it; model.wordClassFilter = it },
        Modifier.nestedScroll(ConsumeLeftoverX),
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        { filterReveal.value },
    )
}

// Content of the deconjugation banner: a column that lists each matching form
// with its reading, part of speech and gloss.
@Composable
internal fun ColumnScope.deconjBannerContent(
    dictForm:    String,
    labelColor:  Color,
    hits:        List<QuizViewModel.DeconjHit>,
    onHitClick:  (QuizViewModel.DeconjHit) -> Unit,
    wordColor:   Color,
    theme:       AppTheme,
    strings:     Strings,
) {
    // The heading names the searched form, followed by one clickable row per hit.
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(
            text       = tr(
                "\u201c$dictForm\u201d \u2013 dictionary form of:",
                "\u00ab$dictForm\u00bb \u2013 \u0444\u043e\u0440\u043c\u0430 \u043e\u0442:"
            ),
            color      = labelColor,
            fontSize   = 11.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(4.dp))
        hits.forEach { hit ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .clickable { onHitClick(hit) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text          = hit.word,
                    color         = wordColor,
                    fontSize      = 17.sp,
                    fontWeight    = FontWeight.Medium,
                    overflow      = TextOverflow.Ellipsis,
                    maxLines      = 1,
                )
                // The reading is shown only when non-blank and different from the word, for
                // example not for a kana-only word.
                if (hit.reading.isNotBlank() && hit.reading != hit.word) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text     = hit.reading,
                        color    = labelColor,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Hit types map as "verb" to Verb and V, "adj" to Adjective and A, and anything
                // else to Noun and N.
                val posColor = posColorFor(theme, if (hit.type == "verb") "Verb" else if (hit.type == "adj") "Adjective" else "Noun")
                val typeLetter = if (hit.type == "verb") "V" else if (hit.type == "adj") "A" else "N"
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(posColor.copy(alpha = 0.15f))
                        .padding(horizontal = 6.dp, vertical = 1.dp)
                ) {
                    Text("$typeLetter: ${deconjFormLabel(hit.form, strings.lang)}", color = posColor, fontSize = 10.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                // The gloss uses the app language and falls back to the other language when blank.
                val gloss = if (strings.lang == AppLanguage.RU) hit.ru.ifBlank { hit.en } else hit.en.ifBlank { hit.ru }
                Text(
                    text      = gloss,
                    modifier  = Modifier.weight(1f),
                    color     = labelColor,
                    fontSize  = 12.sp,
                    textAlign = TextAlign.End,
                    overflow  = TextOverflow.Ellipsis,
                    maxLines  = 1,
                )
            }
        }
    }
}

/**
 * Maps a part key to a short label in the app language; an unknown key is returned unchanged, and
 * several grammar-pattern labels are the same in both languages.
 */
fun formPartLabel(key: String, lang: AppLanguage): String {
    val ru = lang == AppLanguage.RU
    return when (key) {
        "polite" -> if (ru) "вежл." else "polite"
        "past" -> if (ru) "прош." else "past"
        "neg" -> if (ru) "отриц." else "negative"
        "potential" -> if (ru) "потенц." else "potential"
        "cond_ba" -> if (ru) "услов. ~ば" else "conditional ~ba"
        "cond_tara" -> if (ru) "услов. ~たら" else "conditional ~tara"
        "vol" -> if (ru) "волитив" else "volitional"
        "pass" -> if (ru) "пассив" else "passive"
        "caus" -> if (ru) "побудит." else "causative"
        "want" -> if (ru) "желат." else "desiderative"
        "must" -> if (ru) "обязан" else "must"
        "mustnot" -> if (ru) "нельзя" else "must not"
        "cond_to" -> if (ru) "услов. ~と" else "conditional ~to"
        "cond_nara" -> if (ru) "услов. ~なら" else "conditional ~nara"
        "imper" -> if (ru) "повелит." else "imperative"
        "prohib" -> if (ru) "запрет" else "prohibitive"
        "excess" -> "~すぎる"
        "nagara" -> "~ながら"
        "tari" -> "~たり"
        "ageru" -> "~てあげる"
        "kureru" -> "~てくれる"
        "morau" -> "~てもらう"
        "begin" -> "~始める"
        "finish" -> "~終わる"
        "cont" -> "~続ける"
        "teha" -> "~ては"
        "zuni" -> "~ずに"
        "prog" -> if (ru) "длит." else "progressive"
        "req" -> if (ru) "просьба" else "request"
        "regret" -> if (ru) "~てしまう" else "~te shimau"
        "prep" -> if (ru) "~ておく" else "~te oku"
        "try" -> if (ru) "~てみる" else "~te miru"
        "come" -> if (ru) "~てくる" else "~te kuru"
        "concess" -> if (ru) "~ても" else "~te mo"
        "seem" -> if (ru) "предполож." else "seeming"
        "presume" -> if (ru) "предполож. でしょう" else "presumptive"
        "nasai" -> "~なさい"
        else -> key
    }
}

/** Short aggregated badge for a row: type + main tense/mood part + modifier parts. */
fun formBadgeName(parts: List<String>, type: String, subtype: String, s: Strings): String {
    // Example: parts polite, neg and past with type "verb" reach the polite-and-past branch,
    // giving matPolitePast followed by " · neg.".
    val ru = s.lang == AppLanguage.RU

    // 1. Determine Main Type (Verb name or Adjective style)
    val base = if (type == "adj") {
        if (ru) "Простая" else "Plain"
    } else {
        // For verbs the fallback name is the text of matDictionary before the first '/', trimmed;
        // it is used only when no part matched.
        s.matDictionary.substringBefore('/').trim()
    }

    // 2. Determine Main Mood / Conjunction
    val mood: String
    // These flags stop polite or past, once named by the mood, from also appearing as modifiers.
    var polHandled = false
    var pastHandled = false // Track past handled by mood name to avoid duplicate "past" suffix
    
    // Order matters: complex forms take precedence
    if (parts.contains("caus") && parts.contains("pass")) {
        // Example: caus, pass and past give matCausativePassive followed by " · past", since the
        // mood does not absorb the past part.
        mood = s.matCausativePassive
    } else if (parts.contains("pass")) {
        mood = s.matPassive
    } else if (parts.contains("caus")) {
        mood = s.matCausative
    } else if (parts.contains("potential")) {
        mood = s.matPotential
    } else if (parts.contains("want")) {
        mood = s.matDesire
    } else if (parts.contains("must")) {
        mood = if (ru) "Обязанность -なければならない" else "Obligation -なければならない"
    } else if (parts.contains("mustnot")) {
        mood = if (ru) "Запрет -てはいけない" else "Prohibition -てはいけない"
    } else if (parts.contains("cond_tara")) {
        mood = s.matCondTara
    } else if (parts.contains("cond_nara")) {
        mood = if (ru) "Условная -なら" else "Conditional -なら"
    } else if (parts.contains("cond_to")) {
        mood = if (ru) "Условная -と" else "Conditional -と"
    } else if (parts.contains("zuni")) {
        mood = if (ru) "Не делая -ずに" else "Without doing -ずに"
    } else if (parts.contains("cond_ba")) {
        // na-adjectives show this conditional as -なら
        mood = if (type == "adj" && subtype == "na") {
            if (ru) "Условная -なら" else "Conditional -なら"
        } else {
            s.matCondBa
        }
    } else if (parts.contains("imper")) {
        mood = s.matImperative
    } else if (parts.contains("prohib")) {
        mood = s.matProhibitive
    } else if (parts.contains("nasai")) {
        mood = if (ru) "Мягкое повеление -なさい" else "Soft imperative -なさい"
    } else if (parts.contains("vol")) {
        // The polite volitional name absorbs the polite part; plain volitional leaves it free to
        // appear as a modifier.
        mood = if (parts.contains("polite")) s.matVolitionalPolite else s.matVolitional
        polHandled = parts.contains("polite")
    } else if (parts.contains("presume")) {
        mood = if (ru) "Предположительная -でしょう" else "Presumptive -でしょう"
        polHandled = true // でしょう implies polite
    } else if (parts.contains("excess")) {
        mood = if (ru) "Чрезмерность -すぎる" else "Excess -すぎる"
    } else if (parts.contains("nagara")) {
        mood = if (ru) "Одновременность -ながら" else "Simultaneous -ながら"
    } else if (parts.contains("tari")) {
        mood = if (ru) "Перечисление -たり" else "Listing -たり"
    } else if (parts.contains("ageru")) {
        mood = if (ru) "~てあげる" else "~てあげる"
    } else if (parts.contains("kureru")) {
        mood = if (ru) "~てくれる" else "~てくれる"
    } else if (parts.contains("morau")) {
        mood = if (ru) "~てもらう" else "~てもらう"
    } else if (parts.contains("begin")) {
        mood = if (ru) "Начало -始める" else "Start -始める"
    } else if (parts.contains("finish")) {
        mood = if (ru) "Завершение -終わる" else "Finish -終わる"
    } else if (parts.contains("cont")) {
        mood = if (ru) "Продолжение -続ける" else "Continue -続ける"
    } else if (parts.contains("teha")) {
        mood = if (ru) "~ては" else "~ては"
    } else if (parts.contains("prog")) {
        mood = if (ru) "Длительная -ている" else "Progressive -ている"
    } else if (parts.contains("req")) {
        mood = if (ru) "Просьба -てください" else "Request -てください"
    } else if (parts.contains("regret")) {
        mood = if (ru) "~てしまう" else "~てしまう"
    } else if (parts.contains("prep")) {
        mood = if (ru) "~ておく" else "~ておく"
    } else if (parts.contains("try")) {
        mood = if (ru) "~てみる" else "~てみる"
    } else if (parts.contains("come")) {
        mood = if (ru) "~てくる" else "~てくる"
    } else if (parts.contains("concess")) {
        mood = if (ru) "Уступительная ~ても" else "Concessive ~ても"
    } else if (parts.contains("seem")) {
        mood = if (ru) "~そう" else "~そう"
    } else if (parts.contains("te")) {
        // Adjectives get their own te-form label; verbs use matTe.
        mood = if (type == "adj") {
            if (ru) "Срединная -て" else "Te-form"
        } else {
            s.matTe
        }
    } else if (parts.contains("adverb")) {
        mood = if (ru) "Наречие" else "Adverb"
    } else if (parts.contains("polite") && parts.contains("past")) {
        mood = if (type == "adj") {
            if (ru) "Вежливая прошедшая" else "Polite past"
        } else {
            s.matPolitePast
        }
        polHandled = true
        pastHandled = true
    } else if (parts.contains("polite")) {
        mood = if (type == "adj") {
            if (ru) "Вежливая" else "Polite"
        } else {
            s.matPolite
        }
        polHandled = true
    } else if (parts.contains("past")) {
        // Mood specifically "Plain Past" (requires checking if polite is absent, handled above)
        mood = if (type == "adj") {
            if (ru) "Простая прошедшая" else "Plain past"
        } else {
            s.matPastPlain
        }
        pastHandled = true
    } else {
        // No mood part at all, for example parts neg only, gives the base name followed by " ·
        // neg.".
        mood = base
    }

    // 3. Aggregate Modifiers
    val modifiersList = ArrayList<String>(3)
    
    if (parts.contains("polite") && !polHandled) modifiersList.add(if (ru) "вежл." else "polite")
    if (parts.contains("past") && !pastHandled) modifiersList.add(if (ru) "прош." else "past")
    if (parts.contains("neg")) modifiersList.add(if (ru) "отриц." else "neg.")
    
    // Modifiers are appended to the mood, separated by middle dots
    val modString = if (modifiersList.isEmpty()) "" else " \u00b7 " + modifiersList.joinToString(" \u00b7 ")
    
    // Example: pass and neg give matPassive + " · neg."; polite alone gives matPolite with no
    // suffix.
    return "$mood$modString"
}

/** Maps a [DeconjForm] to the canonical part keys for badge/label lookup. */
fun deconjFormParts(f: DeconjForm): List<String> = when (f) {
    // Part keys here feed formBadgeName and formPartLabel.
    DeconjForm.POLITE                 -> listOf("polite")
    DeconjForm.POLITE_PAST            -> listOf("polite", "past")
    DeconjForm.POLITE_NEG             -> listOf("polite", "neg")
    DeconjForm.POLITE_NEG_PAST        -> listOf("polite", "neg", "past")
    DeconjForm.POLITE_VOL             -> listOf("polite", "vol")
    DeconjForm.NEGATIVE               -> listOf("neg")
    DeconjForm.NEGATIVE_PAST          -> listOf("neg", "past")
    DeconjForm.PAST                   -> listOf("past")
    DeconjForm.TE                     -> listOf("te")
    DeconjForm.VOLITIONAL             -> listOf("vol")
    DeconjForm.CONDITIONAL_BA         -> listOf("cond_ba")
    DeconjForm.CONDITIONAL_TARA       -> listOf("cond_tara")
    // Adjective and copula forms reuse the verb part keys; formBadgeName tells them apart by its
    // type argument.
    DeconjForm.ADJ_PAST               -> listOf("past")
    DeconjForm.ADJ_NEG                -> listOf("neg")
    DeconjForm.ADJ_NEG_PAST           -> listOf("neg", "past")
    DeconjForm.ADJ_TE                 -> listOf("te")
    DeconjForm.COPULA                 -> listOf("polite")   // で + す ≈ polite
    DeconjForm.COPULA_PAST            -> listOf("past")
    DeconjForm.COPULA_NEG             -> listOf("neg")
    DeconjForm.COPULA_NEG_PAST        -> listOf("neg", "past")
}

/**
 * The when has no else branch, so it must cover every DeconjForm; adding a form fails to compile
 * until this and deconjFormParts handle it.
 */
private fun deconjFormLabel(f: DeconjForm, lang: AppLanguage): String {
    val ru = lang == AppLanguage.RU
    return when (f) {
        DeconjForm.POLITE                 -> if (ru) "вежливая" else "polite"
        DeconjForm.POLITE_PAST            -> if (ru) "вежл. прошедшая" else "polite past"
        DeconjForm.POLITE_NEG             -> if (ru) "вежл. отрицательная" else "polite negative"
        DeconjForm.POLITE_NEG_PAST        -> if (ru) "вежл. отриц. прош." else "polite neg. past"
        DeconjForm.POLITE_VOL             -> if (ru) "вежл. волитивная" else "polite volitional"
        DeconjForm.NEGATIVE               -> if (ru) "отрицательная" else "negative"
        DeconjForm.NEGATIVE_PAST          -> if (ru) "отриц. прошедшая" else "negative past"
        DeconjForm.PAST                   -> if (ru) "прошедшая" else "past"
        DeconjForm.TE                     -> if (ru) "て-форма" else "te-form"
        DeconjForm.VOLITIONAL             -> if (ru) "волитивная" else "volitional"
        DeconjForm.CONDITIONAL_BA         -> if (ru) "условная (ば)" else "conditional (ば)"
        DeconjForm.CONDITIONAL_TARA       -> if (ru) "условная (たら)" else "conditional (たら)"
        DeconjForm.ADJ_PAST               -> if (ru) "прошедшая (прил.)" else "past (adj.)"
        DeconjForm.ADJ_NEG                -> if (ru) "отрицательная (прил.)" else "negative (adj.)"
        DeconjForm.ADJ_NEG_PAST           -> if (ru) "отриц. прош. (прил.)" else "neg. past (adj.)"
        DeconjForm.ADJ_TE                 -> if (ru) "て-форма (прил.)" else "te-form (adj.)"
        DeconjForm.COPULA                 -> "です"
        DeconjForm.COPULA_PAST            -> if (ru) "прошедшая" else "past"
        DeconjForm.COPULA_NEG             -> if (ru) "отрицательная" else "negative"
        DeconjForm.COPULA_NEG_PAST        -> if (ru) "отриц. прошедшая" else "negative past"
    }
}

// Composable helpers of the dictionary screen that draw the recent-word
// history menu entries, the kanji tile, and the flashing text modifier.

@Composable
private fun searchHistoryRow(barColor: Color, entry: SearchHistoryEntry, palette: DictPalette?, strings: Strings) {
    // A row of a level-coloured bar, the key, an optional reading and a right-aligned translation.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.width(4.dp).height(18.dp)
                .clip(RoundedCornerShape(2.dp)).background(barColor)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = entry.key,
            color = palette?.cardText ?: Color(0xFF1E1E22),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The reading is shown only when non-blank and different from the key.
        if (entry.reading.isNotBlank() && entry.reading != entry.key) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = entry.reading,
                color = palette?.cardText2 ?: Color(0xFF8A8A90),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(10.dp))
        // Translation in the app language, falling back to the other language when blank.
        val secondary = if (strings.lang == AppLanguage.RU) entry.ru.ifBlank { entry.en } else entry.en.ifBlank { entry.ru }
        Text(
            text = secondary,
            color = palette?.cardText2 ?: Color(0xFF6E6E76),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Dismisses the menu first, then opens the word by its type and key.
 */
private fun onHistoryEntryClick(function: () -> Unit, model: QuizViewModel, entry: SearchHistoryEntry) {
    function()
    model.openWordByTypeKey(entry.type, entry.key)
}

@Composable
private fun clearHistoryLabel(strings: Strings, palette: DictPalette?) {
    Text(
        text = strings.clearHistory,
        color = palette?.hint ?: Color(0xFF9E9E9E),
        fontSize = 13.sp,
    )
}

@Composable
private fun clearHistoryIcon(palette: DictPalette?) {
    Icon(
        Icons.Default.Clear,
        contentDescription = null,
        tint = palette?.hint ?: Color(0xFF9E9E9E),
        modifier = Modifier.size(16.dp),
    )
}

/**
 * Dismisses the menu first, then clears the recent-words history.
 */
private fun onClearRecentWordsClick(function: () -> Unit, model: QuizViewModel) {
    function()
    model.clearRecentWords()
}

@Composable
private fun recentWordsMenuContent(content: @Composable () -> Unit) {
    // Draws the given content in place.
    content()
}

/**
 * Menu of recently opened words under the search chevron: one row per word, each bar in the
 * word's level colour, then a row that clears the history. A tap closes the menu first.
 */
@Composable
private fun RecentWordsMenu(
    model: QuizViewModel,
    palette: DictPalette?,
    showMenu: Boolean,
    onDismiss: () -> Unit,
) {
    val strings = LocalStrings.current
    val theme = LocalAppTheme.current
    val recent = model.recentWords
    // An empty history keeps the menu closed even when asked to show, so the clear row never
    // appears alone.
    DropdownMenu(
        expanded = showMenu && recent.isNotEmpty(),
        onDismissRequest = onDismiss,
        containerColor = palette?.popupBg ?: MaterialTheme.colorScheme.surfaceContainer,
    ) {
        recentWordsMenuContent {
            recent.forEach { entry ->
                // Dictionary-palette themes take the level colour from the theme, others use the
                // default level colours.
                val barColor = if (palette != null) levelColorFor(theme, entry.level) else levelColor(entry.level)
                DropdownMenuItem(
                    text = { searchHistoryRow(barColor, entry, palette, strings) },
                    onClick = { onHistoryEntryClick(onDismiss, model, entry) },
                )
            }
            // The divider separates the word entries from the clear-history entry.
            HorizontalDivider(color = palette?.popupBorder ?: MaterialTheme.colorScheme.outlineVariant)
            DropdownMenuItem(
                text = { clearHistoryLabel(strings, palette) },
                leadingIcon = { clearHistoryIcon(palette) },
                onClick = { onClearRecentWordsClick(onDismiss, model) },
            )
        }
    }
}

@Composable
fun KanjiSquare(
    verb: VerbEntity,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Forced square by aspectRatio; the border uses the pastel level colour and the text the full
    // level colour of the verb's JLPT level.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .border(1.dp, levelColorPastel(verb.jlptLevel), RoundedCornerShape(4.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A long spelling is cut to one line with an ellipsis.
        Text(
            text = verb.infinitive,
            color = levelColor(verb.jlptLevel),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(2.dp),
        )
    }
}

// Draws the N5 to N1 level filter legend on a full-width surface, taking its theme, palette,
// strings and toaster from the composition locals.
@Composable
fun LevelLegend(
    selected: Set<String> = emptySet(),
    onToggle: ((String) -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    backgroundAlpha: Float = 1f,
    flash: () -> Float = { 1f },
) {
    // Fixed N5-to-N1 order of the legend entries.
    val levels = listOf("N5", "N4", "N3", "N2", "N1")
    val theme = LocalAppTheme.current
    val p = dictPalette(theme)
    val strings = LocalStrings.current
    val toaster = LocalToaster.current

    // Palette background, or the theme's surface variant, scaled by backgroundAlpha.
    val base = p?.legendBg ?: MaterialTheme.colorScheme.surfaceVariant
    // Multiplies the colour's own alpha instead of replacing it: a palette alpha of 0.8 with
    // backgroundAlpha 0.5 gives 0.4.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = base.copy(alpha = base.alpha * backgroundAlpha),
    ) {
        // A null onToggle makes level taps do nothing; the toaster is handed over as the level
        // click handler.
        legendContent(
            levels = levels, onClearFilter = onReset, selectedLevels = selected,
            onLevelToggle = { onToggle?.invoke(it) }, strings = strings, flashProgress = flash,
            onLevelClick = toaster, theme = theme, palette = p,
        )
    }
}

private class SearchBackDisposable(
    private val activity: MainActivity?,
    private val handler: () -> Boolean,
) : DisposableEffectResult {
    /**
     * Identity check: a handler installed later by another effect is left in place.
     */
    override fun dispose() { if (activity?.searchBackBeforeIme === handler) activity?.searchBackBeforeIme = null }
}

/** Disposable, чтобы снять системный BackInvokedCallback. */
private class BackCallbackDisposable(
    private val callback: OnBackInvokedCallback?,
    private val activity: MainActivity?
) : DisposableEffectResult {
    override fun dispose() {
        // Nothing is unregistered when no callback was registered.
        if (Build.VERSION.SDK_INT >= 33 && callback != null) {
            activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(callback)
        }
    }
}

private class VisibleCountCollector(
    private val vm: QuizViewModel,
    private val browseList: List<WordItem>,
    private val nounPosFilterActive: Boolean,
    private val levelBrowseActive: Boolean,
    private val visibleCount: MutableState<Int>,
) : kotlinx.coroutines.flow.FlowCollector<Int> {
    /**
     * value is the last visible item index; nothing happens while a query is typed.
     */
    override suspend fun emit(value: Int) {
        if (vm.searchQuery.isBlank()) {
            // Grows the count in steps of 100 capped at the list size: with a count of 200 and 450
            // items, index 150 gives 300, index 250 gives 400, index 350 gives 450.
            if (value >= visibleCount.value - 100 && visibleCount.value < browseList.size) visibleCount.value = minOf(visibleCount.value + 100, browseList.size)
            // In part-of-speech or level browsing, reaching within 100 items of the list end asks
            // the view model for more nouns.
            if ((nounPosFilterActive || levelBrowseActive) && value >= browseList.size - 100) vm.loadMoreNounBrowse()
        }
    }
}
