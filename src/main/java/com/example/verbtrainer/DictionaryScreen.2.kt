package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import kotlin.random.Random

// Screen for the offline dictionary. Wrapped in a [CompositionLocalProvider] that flags dictionary
// decoration whenever a dictionary palette is active.
//   The screen-internal mode switch: null = unified All mode (verbs, adjectives and nouns merged
// in one list, see [buildStartupMix]); "Verb"/"Adjective" keep that word class, "Kanji" shows
// single-kanji cards, and any other part-of-speech value filters words by it
// (see [matchesPosFilter]).
@Composable
fun DictionaryScreen(vm: QuizViewModel, hw: HandwritingInputState = rememberHandwritingInput()) {
    val strings = LocalStrings.current
    // Theme overrides for the screen chrome and card palette.
    val appTheme = LocalAppTheme.current
    val palette = dictPalette(appTheme)
    val focusManager = LocalFocusManager.current
    // The cast yields null outside MainActivity, and then the overlay flag is never written.
    val activity = LocalContext.current as? MainActivity
    val canvasOpen = remember { mutableStateOf(false) }

    // The overlay flag must fall on whatever ends the session, including leaving the screen.
    DisposableEffect(activity) {
        onDispose {
            canvasOpen.value = false
            activity?.dictCanvasOpen = false
        }
    }
    // Re-run whenever the canvas opens or closes or the query becomes empty or non-empty. The
    // overlay flag is true only while the canvas is open and something is typed.
    DisposableEffect(activity, canvasOpen.value, vm.searchQuery.isNotEmpty()) {
        activity?.dictCanvasOpen = canvasOpen.value && vm.searchQuery.isNotEmpty()
        onDispose { }
    }

    val selectedPosState = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedPos by selectedPosState
    val groupTheory = remember { mutableStateOf<Int?>(null) }
    val menuItem = remember { mutableStateOf<WordItem?>(null) }
    // Editor opened from a card menu, prefilled from an existing word.
    val editItem = remember { mutableStateOf<WordItem?>(null) }
    val suggestWord = remember { mutableStateOf<String?>(null) }
    val adjTheory = remember { mutableStateOf<String?>(null) }

    // Trims and collapses whitespace runs, so "  taberu   mono " becomes "taberu mono" and matches
    // the same as "taberu mono".
    val q = vm.searchQuery.trim().replace(Regex("\\s+"), " ")
    // Kana↔romaji swap of the query; when the swap changes nothing only the query itself is matched.
    val swapped = KanaRomaji.swapKana(q)
    val swapSame = swapped == q

    val allVerbs = vm.allVerbs
    val allAdj = vm.allAdjectives
    val nouns = vm.startupNouns
    val nounsLeveled = vm.startupLeveledNouns
    val startupSeed = vm.startupSeed
    val startupMix = remember(allVerbs, allAdj, nouns, nounsLeveled, startupSeed) {
        buildStartupMix(allVerbs, allAdj, nouns, nounsLeveled, vm.startupSeed)
    }

    // With an empty search, pinning a part of speech other than verbs, adjectives or kanji
    // lists all words of that part of speech.
    val pinPos = q.isEmpty() && selectedPos != null && selectedPos != "Verb" &&
        selectedPos != "Adjective" && selectedPos != "Kanji"
    // Kanji mode with an empty search browses the kanji catalogue.
    val pinKanji = q.isEmpty() && selectedPos == "Kanji"
    val dictLevels = vm.dictLevels
    // Level-only browse: with an empty search a bare JLPT level also lists nouns of that level.
    val pinLevel = q.isEmpty() && selectedPos == null && dictLevels.isNotEmpty()
    // The refresh tick re-runs the lookup even when the query and filters are unchanged. Branch
    // order matters: a typed query wins over every browse pin.
    LaunchedEffect(q, selectedPos, dictLevels, vm.dictRefreshTick) {
        when {
            q.isNotEmpty() -> {
                // In Kanji mode a search shows only kanji cards, so noun hits are cleared rather
                // than searched.
                if (selectedPos == "Kanji") vm.clearNounResults()
                else vm.searchNouns(q, selectedPos)
                vm.searchKanji(q)
            }
            pinKanji -> {
                vm.browseKanji()
                vm.clearNounResults()
            }
            pinPos -> {
                // pinPos is only true when selectedPos is non-null.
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

    val topItems = buildList {
        addAll(allVerbs.map { WordItem.Verb(it) })
        addAll(allAdj.map { WordItem.Adj(it) })
    }
    // Noun hits of a search, without words already listed as verbs or adjectives
    // (same spelling and reading).
    val searchNounRows: List<WordItem> = if (q.isNotEmpty()) {
        // Words are keyed as "spelling|reading", so a noun is dropped only when both parts equal
        // those of a verb or adjective.
        val known = HashSet<String>(allVerbs.size + allAdj.size).apply {
            allVerbs.forEach { add("${it.infinitive}|${it.reading}") }
            allAdj.forEach { add("${it.kanji}|${it.reading}") }
        }
        vm.nounResults.filter { "${it.kanji}|${it.reading}" !in known }
            .map { WordItem.Noun(it) }
    } else emptyList()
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
    val kanjiStream: List<WordItem> =
        if ((!q.isEmpty() && (selectedPos == null || selectedPos == "Kanji")) || pinKanji)
            model@ vm.kanjiResults.map { WordItem.Kanji(it) } else emptyList()
    // A single-kanji card is dropped when the same kanji already appears as a matching word;
    // in Kanji mode the cards are the results themselves and stay.
    val kanjiRows = if (selectedPos != "Kanji" && !pinKanji) {
        // The match test below must stay identical to the verb/adjective filter of mixItems.
        // Otherwise a kanji card is hidden for a word that is not shown, or shown beside one that
        // is.
        val typedJapanese = isJapaneseQuery(q)
        val set = HashSet<String>()
        vm.nounResults.forEach { n ->
            singleKanji(n.kanji)?.let(set::add)
        }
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
        kanjiStream.filter {
            (it as WordItem.Kanji).e.kanji !in set
        }
    } else kanjiStream
    val mixItems = if (q.isEmpty()) {
        topItems + posNounRows + levelNounRows + kanjiRows
    } else {
        val typedJapanese = isJapaneseQuery(q)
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
    val levels = listOf("N5", "N4", "N3", "N2", "N1")
    // Null or unknown levels rank after N1: N5 gives 0, N1 gives 4, null gives 5.
    fun levelRank(level: String?): Int {
        val index = levels.indexOf(level)
        return if (index < 0) levels.size else index
    }
    // Part-of-speech hard filter, after the level filter.
    val displayed = if (selectedPos != null) levelFiltered.filter { matchesPosFilter(it, selectedPos!!) }
        else levelFiltered

    var ranked = if (q.isBlank()) {
        displayed.sortedBy { levelRank(it.jlptLevel) }
    } else {
        // Ties fall through match rank, match length, level, meaning position and word length. The
        // final text key makes the order deterministic.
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

    // The count uses ranked before alt-form hits are removed below.
    val nounCount = if (q.isEmpty() && selectedPos == null) {
        if (dictLevels.isNotEmpty()) vm.dictLevelCount else vm.nounCount
    } else {
        // Nouns are counted from the model's match total rather than the loaded rows, which may be
        // a partial page.
        vm.nounMatchCount + ranked.count { it !is WordItem.Noun }
    }

    val listState = rememberLazyListState()
    // Set when the user changes the stream, so the list opens at the top.
    var pinListTop by rememberSaveable { mutableStateOf(false) }
    // Levels are sorted, so picking N3 then N5 gives the same key "N3,N5" as picking N5 then N3.
    val scrollKey = listOf(q, selectedPos ?: "", dictLevels.sorted().joinToString(","))
    // Saved across recreation, so a restored screen keeps its scroll position instead of jumping
    // to the top.
    var previousScrollKey by rememberSaveable { mutableStateOf(scrollKey) }
    LaunchedEffect(scrollKey) {
        if (previousScrollKey != scrollKey) {
            previousScrollKey = scrollKey
            pinListTop = true
            listState.scrollToItem(0)
        }
    }
    // Dragging the list closes the keyboard and releases the top pin.
    LaunchedEffect(listState) {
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
        // With no part of speech pinned, a level selection shows the ranked list and otherwise the
        // startup mix.
        when {
            selectedPos == null -> if (dictLevels.isNotEmpty()) ranked else startupMix
            selectedPos != "Verb" && selectedPos != "Adjective" -> displayed
            else -> displayed.shuffled(Random(vm.browseSeed))
        }
    }
    // High-water mark of rows seen; it only grows and resets when the mode or blank state changes.
    val visibleCount = rememberSaveable(selectedPos, q.isBlank()) { mutableStateOf(0) }
    LaunchedEffect(listState, browseList, selectedPos, q.isBlank(), dictLevels) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect { lastIndex ->
                if (lastIndex + 1 > visibleCount.value) visibleCount.value = lastIndex + 1
                // In POS or level browse, reaching the last row asks for the next noun page. For
                // example, with 50 rows a last visible index of 49 triggers it.
                if ((pinPos || pinLevel) && lastIndex >= browseList.size - 1) vm.loadMoreNouns()
            }
    }

    val dupOwners = LocalDupOwners.current
    val dupOwnerOf: (WordItem) -> String? = { item ->
        dupOwners[DictAltForm.key(item.wordText, item.favReading)]
    }
    val rowContent: @Composable (WordItem) -> Unit = { item ->
        DictionaryWordRow(dupOwnerOf, q, vm, groupTheory, menuItem, adjTheory, item)
    }
    // A search hit whose alternative-form owner is itself among the hits is hidden.
    if (!q.isBlank() && dupOwners.isNotEmpty()) {
        // Keys are collected before filtering, so an item is hidden only when its owner is among
        // the ranked hits.
        val shownKeys = ranked.mapTo(HashSet()) { DictAltForm.key(it.wordText, it.favReading) }
        ranked = ranked.filterNot { item ->
            val owner = dupOwnerOf(item)
            owner != null && owner in shownKeys
        }
    }
    // Homographs are folded only for searches; browse modes pass an empty list.
    val folded = if (q.isBlank()) emptyList() else foldHomographs(ranked)
    // Expanded groups are forgotten whenever the query or filters change.
    val expanded = remember(selectedPos, q, dictLevels) { mutableStateListOf<String>() }

    // Keep the newest results at the top while the list is pinned.
    LaunchedEffect(folded.firstOrNull(), folded.size, vm.deconjResults.isNotEmpty()) {
        // Returns at once unless the list is pinned to the top by a stream change and a search is
        // running.
        if (!pinListTop || q.isBlank()) return@LaunchedEffect
        // A failed scroll animation is ignored here.
        runCatching { listState.animateScrollToItem(0) }
    }

    // Flashes the active filters three times when a search starts under a level or POS filter.
    val filterFlash = remember { Animatable(0f) }
    val searchStarted = q.isNotBlank()
    // Keyed on the blank/non-blank transition, so the flash runs once per search start, not on
    // each keystroke. Three cycles of 500 ms up and 500 ms down take 3 s.
    LaunchedEffect(searchStarted) {
        // There is nothing to flash when no level or part-of-speech filter is active.
        if (!searchStarted || (dictLevels.isEmpty() && selectedPos == null)) return@LaunchedEffect
        filterFlash.snapTo(0f)
        repeat(3) {
            filterFlash.animateTo(1f, tween(500))
            filterFlash.animateTo(0f, tween(500))
        }
    }

    val posOptions = listOf(
        "Kanji", "Noun", "Verb", "Adjective", "Adverb", "Expression", "Pronoun", "Conjunction",
        "Particle", "Interjection", "Counter", "Numeral", "Prefix", "Suffix", "Auxiliary",
    )
    // Decoration is flagged exactly when a dictionary palette exists for the theme.
    CompositionLocalProvider(LocalDictionaryDecoration provides (palette != null)) {
        DictionaryScreenContent(
            focusManager, dictLevels, vm, palette, filterFlash, hw, canvasOpen, strings, nounCount,
            posOptions, selectedPosState, q, listState, browseList, visibleCount, folded, expanded,
            rowContent, suggestWord,
        )
    }

    groupTheory.value?.let { group ->
        VerbGroupTheoryDialog(group, { groupTheory.value = null })
    }
    adjTheory.value?.let { type ->
        AdjConjTheoryDialog(type, { adjTheory.value = null })
    }
    menuItem.value?.let { item ->
        WordRowMenu(
            vm,
            item,
            { menuItem.value = null },
            {
                // The menu is closed before the editor opens, so only one of the two is shown at a
                // time.
                menuItem.value = null
                editItem.value = item
            },
        )
    }
    suggestWord.value?.let { word ->
        SuggestWordDialog(vm, word) { suggestWord.value = null }
    }
    editItem.value?.let { item ->
        SuggestWordDialog(
            vm, item.wordText, item.favReading, item.favRu, item.favEn, item is WordItem.Kanji,
        ) { editItem.value = null }
    }
}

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
    // One alt-form owner lookup per card, kept across redraws of the visible rows.
    val altKey = remember(row) { onDupOwnerKey(row) }
    DictRow(
        item = row,
        query = query,
        dupOwner = altKey,
        onClick = { model.openWord(row) },
        onLongClick = { pendingMenu.value = row },
        onGroupTheory = { pendingTheory.value = it },
        onAdjTheory = { pendingAdjTheory.value = it },
    )
}
