/*
 * Builds the dictionary screen: a search field with a result count, a part-of-speech filter row,
 * the word list, and the JLPT level legend. DictionaryContent takes the query and counts from
 * QuizViewModel, and its caller owns the MutableStates for the chosen header, the number of browse
 * rows, the open folds and the suggest request. populateWordList picks the list's mode from the
 * query. A blank query gives a paged browse list. Any other query gives an optional de-conjugation
 * banner above DictEntry rows and folds. Both modes end with the suggest-a-word button and a
 * spacer.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onInterceptKeyBeforeSoftKeyboard
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Primary and secondary clicks do the same thing here: each one only stores the item through
 * selectWord.
 */
internal fun onWordClick(item: WordItem, state: MutableState<WordItem?>) {
    selectWord(state, item)
}

/**
 * The item must be a WordItem.Kanji, because any other subtype fails the cast and throws. The
 * kanji is read from the entry's e field and passed to the model.
 */
internal fun onKanjiClick(model: QuizViewModel, item: WordItem) {
    model.openKanjiCard((item as WordItem.Kanji).e.kanji)
}

/**
 * Same effect as onWordClick, so the menu state does not depend on which click opened it.
 */
internal fun onWordSecondaryClick(item: WordItem, state: MutableState<WordItem?>) {
    selectWord(state, item)
}

/** Marks [item] as the word whose row menu is shown. */
internal fun selectWord(state: MutableState<WordItem?>, item: WordItem) {
    state.value = item
}

/**
 * Dictionary body: the search field with the result count, the header row,
 * the word list with its edge fades, and the level legend at the bottom.
 */
@Composable
internal fun DictionaryContent(
    focusManager: FocusManager,
    levelFilter: Set<String>,
    model: QuizViewModel,
    palette: DictPalette?,
    chromeAnim: Animatable<Float, AnimationVector1D>,
    handwriting: HandwritingInputState,
    searchFocused: MutableState<Boolean>,
    strings: Strings,
    count: Int,
    headerItems: List<String>,
    headerState: MutableState<String?>,
    query: String,
    listState: LazyListState,
    results: List<WordItem>,
    expandedState: MutableState<Int>,
    extraResults: List<DictEntry>,
    selection: SnapshotStateList<String>,
    rowContent: @Composable (WordItem) -> Unit,
    scrollRequest: MutableState<String?>,
) {
    // Idle-hint conditions: words are in the database, no import is running, and neither a level
    // nor a part of speech is chosen.
    val isReady = model.nounCount > 0
    val isLoading = model.importInProgress
    val hasFilters = levelFilter.isNotEmpty() || headerState.value != null
    // Tapping anywhere outside the field drops the keyboard focus.
    Column(
        Modifier
            .fillMaxSize()
            .pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) }
    ) {
        // The field and the count share one Box, so the count can sit over the field's
        // bottom-right corner.
        Box(Modifier.fillMaxWidth().padding(start = 16.dp, top = 5.dp, end = 16.dp)) {
            // The caret provides both the interaction source and the cursor color given to the
            // field below, so both come from the same remembered object for the current query.
            val caret = rememberCaret(model.searchQuery)
            // The field shows model.searchQuery and sends each edit through onSearchQueryChange,
            // so it displays whatever the model keeps. The modifiers run in order: tab-swipe
            // blocking, focus tracking (which also informs the handwriting state), then the
            // Back-key handling.
            OutlinedTextField(
                value = model.searchQuery,
                onValueChange = { text -> onSearchQueryChange(model, text) },
                modifier = Modifier
                    .fillMaxWidth()
                    .blockTabSwipe(model)
                    .onFocusChanged { focus -> onSearchFocusChanged(focus, handwriting, searchFocused) }
                    .searchBackClears(model),
                textStyle = TextStyle(
                    color = palette?.searchText ?: Color.Unspecified,
                    fontSize = 15.sp
                ),
                placeholder = { SearchPlaceholder(strings) },
                leadingIcon = { SearchIcon(palette) },
                trailingIcon = { SearchRow(handwriting, model, palette, strings) },
                singleLine = true,
                interactionSource = caret.source,
                shape = RoundedCornerShape(8.dp),
                colors = palette?.let {
                    // Container alpha is the palette alpha times DICT_SEARCH_ALPHA, so the fill
                    // keeps the palette's own translucency. For example, an inputBg alpha of 0.8
                    // with a factor of 0.5 gives 0.4. Without a palette, only the cursor color is
                    // overridden.
                    OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = it.inputBg.copy(alpha = DICT_SEARCH_ALPHA * it.inputBg.alpha),
                        unfocusedContainerColor = it.inputBg.copy(alpha = it.inputBg.alpha * DICT_SEARCH_ALPHA),
                        cursorColor = caret.color,
                        focusedBorderColor = it.groupCurBorder,
                        unfocusedBorderColor = it.searchBorder
                    )
                } ?: OutlinedTextFieldDefaults.colors(cursorColor = caret.color)
            )
            // A 48dp-wide box pinned to the bottom end and moved 1dp down keeps the count centered
            // in that slot, whatever the number's width.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .width(48.dp)
                    .offset(y = 1.dp),
                contentAlignment = Alignment.Center
            ) {
                // The gray fallback applies only when there is no palette.
                Text(
                    text = formatCount(count),
                    color = palette?.count ?: Color(0xFF9E9E9E),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // The filter row reads LocalPosTheme, which is set here to the current app theme.
        CompositionLocalProvider(LocalPosTheme provides LocalAppTheme.current) {
            RecentWordsFilters(headerItems, headerState, model, chromeAnim)
        }

        // weight(1f) gives the list all the height left between the filter row and the legend.
        Box(Modifier.weight(1f)) {
            // The hint is declared before the LazyColumn in the same Box, so the list draws over
            // it. All four conditions must hold, and the query must be truly empty; a
            // whitespace-only query hides the hint.
            if (isReady && !isLoading && !hasFilters && query.isEmpty()) {
                Text(
                    text = tr(
                        "Words in dictionary: ${model.nounCount}. Type to search.",
                        "Слов в словаре: ${model.nounCount}. Введите запрос для поиска."
                    ),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    color = palette?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            // With a palette, the edge fades come from dictionaryScrollFade. It gets the list's
            // current scroll-back and scroll-forward flags, so each edge fades only while more
            // rows lie beyond it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (palette != null) {
                            Modifier.dictionaryScrollFade(listState.canScrollBackward, listState.canScrollForward)
                        } else {
                            Modifier
                        }
                    ),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // DictionaryContent passes results as filtered, extraResults as animFiltered,
                // expandedState as visibleCount, selection as inflected and scrollRequest as
                // suggestQuery.
                populateWordList(
                    query, results, model, extraResults, expandedState, rowContent,
                    palette, selection, focusManager, handwriting, scrollRequest
                )
            }
            // Both gradients below draw only when palette is null, so they always use the theme
            // background.
            val background = palette?.screenBg ?: MaterialTheme.colorScheme.background
            // Without a palette the list edges fade into the plain background.
            if (palette == null && listState.canScrollBackward) {
                // Top fade: 18dp from the opaque background to transparent, shown only while rows
                // are hidden above.
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(18.dp)
                        .background(Brush.verticalGradient(listOf(background, background.copy(alpha = 0f))))
                )
            }
            // Bottom fade mirrors the top one: transparent to opaque, shown only while rows remain
            // below.
            if (palette == null && listState.canScrollForward) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(18.dp)
                        .background(Brush.verticalGradient(listOf(background.copy(alpha = 0f), background)))
                )
            }
        }

        // The fourth argument is a fixed alpha, DICT_CHROME_ALPHA with a palette and 1 without.
        // The last argument is a lambda, so the legend reads the animation value each time it asks
        // rather than once here.
        LevelLegend(
            levelFilter,
            { level -> onLevelToggle(model, level) },
            { onLevelsReset(model) },
            if (palette != null) DICT_CHROME_ALPHA else 1f,
            { legendAlpha(chromeAnim) }
        )
    }
}

/**
 * Both legend callbacks pass straight through to the model, which applies the level toggle and the
 * reset.
 */
private fun onLevelToggle(model: QuizViewModel, level: String) = model.toggleDictLevel(level)

private fun onLevelsReset(model: QuizViewModel) = model.clearDictLevels()

/** Read at each call, so the legend follows the running animation. */
private fun legendAlpha(anim: Animatable<Float, AnimationVector1D>): Float = anim.value

private fun LazyListScope.populateWordList(
    query: String,
    filtered: List<WordItem>,
    model: QuizViewModel,
    animFiltered: List<DictEntry>,
    visibleCount: MutableState<Int>,
    wordRow: @Composable (WordItem) -> Unit,
    p: DictPalette?,
    inflected: SnapshotStateList<String>,
    focusManager: FocusManager,
    hwInput: HandwritingInputState,
    suggestQuery: MutableState<String?>,
) {
    // isBlank treats a whitespace-only query as browsing, while the hint above checks isEmpty.
    if (query.isBlank()) {
        // A page beyond the rows seen so far: scrolling down raises visibleCount and brings in the
        // next rows. take() returns the whole list when the count exceeds its size.
        val list = filtered.take(visibleCount.value + model.BROWSE_PAGE)
        // Rows have no key, so the list tracks them by position. With visibleCount 100 and a page
        // of 50, rows 0 to 149 are composed; a list of 120 shows all 120.
        items(list) { item ->
            wordRow(item)
        }
    } else {
        // de-conjugation banner: shown above the search results
        if (model.deconjResults.isNotEmpty()) {
            // The banner is the first item only when the model holds de-conjugation hits. A tap
            // hands the chosen hit to openDeconjHit.
            item {
                DeconjBanner(query, model.deconjResults, p) { hit ->
                    model.openDeconjHit(hit)
                }
            }
        }
        // Each entry is drawn by wordItemRowWithSelection, which also handles the fold open/closed
        // state.
        items(animFiltered) { item ->
            wordItemRowWithSelection(item, wordRow, inflected)
        }
    }
    // The button is added in both modes under a fixed key, so it keeps its identity while the rows
    // above change.
    item(key = "suggest_word") {
        // The click clears focus and closes handwriting input before it sets suggestQuery. The
        // prefill rule is the query-language check below.
        OutlinedButton(
            onClick = {
                // Prefill the suggestion with the query only when it is Japanese.
                focusManager.clearFocus()
                hwInput.close()
                suggestQuery.value = if (isJapaneseQuery(query)) query else ""
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = decorPlate(p?.cardBg ?: MaterialTheme.colorScheme.surface), contentColor = p?.searchText ?: MaterialTheme.colorScheme.onSurface),
            border = BorderStroke(1.dp, p?.cardBorder ?: MaterialTheme.colorScheme.outline),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        ) { SuggestWordLabel() }
    }
    // trailing footer
    item { dictionaryFooter() }
}

/**
 * One search entry: a Row draws its word; a Fold draws its header, and its words too while open.
 */
@Composable
private fun wordItemRowWithSelection(
    entry: DictEntry,
    wordRow: @Composable (WordItem) -> Unit,
    foldOpen: SnapshotStateList<String>,
) {
    when (entry) {
        is DictEntry.Row -> wordRow(entry.item)
        is DictEntry.Fold -> {
            // Open folds are tracked by their word in a shared list, so two folds with the same
            // word open and close together.
            val open = foldOpen.contains(entry.word)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rebuilt when open changes, because the action keeps the flag it was built with.
                val onToggle = remember(open, foldOpen, entry) { FoldToggleAction(open, foldOpen, entry) }
                // The header row gets all of the fold's items and the toggle action. When the fold
                // is open, the same items follow it, each drawn with the caller's wordRow.
                DictFoldRow(entry.items, open, onToggle)
                if (open) {
                    for (item in entry.items) wordRow(item)
                }
            }
        }
    }
}

/** Label of the suggest-a-word button under the list. */
@Composable
private fun SuggestWordLabel() {
    Text(tr("Suggest a word", "Предложить слово"))
}

/** Room after the last item, so the suggest button clears the list's bottom fade. */
@Composable
private fun dictionaryFooter() {
    Spacer(Modifier.height(18.dp))
}

/**
 * A full-width card with zero elevation, a 1dp border and an 8dp corner. Each color comes from the
 * palette or, without one, from fixed fallbacks. deconjBannerContent lays out the query, the hits
 * and the tap callback.
 */
@Composable
private fun DeconjBanner(query: String, results: List<QuizViewModel.DeconjHit>, p: DictPalette?, onTap: (QuizViewModel.DeconjHit) -> Unit) {
    val s = LocalStrings.current
    val bg: Color = p?.raisedSurface ?: Color(0xFFF6E9F9)
    // With dictionary decoration on, the card fill's alpha is multiplied by DICT_CARD_ALPHA.
    // Otherwise the plain background color is used.
    val cardBg = if (LocalDictionaryDecoration.current) bg.copy(alpha = bg.alpha * DICT_CARD_ALPHA) else bg
    val border: Color = p?.cardBorder ?: Color(0xFFD9C9DE)
    val textPri: Color = p?.cardText ?: Color(0xFF1E1E22)
    val textSec: Color = p?.cardText2 ?: Color(0xFF6E6E76)
    val theme = LocalAppTheme.current
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, border),
    ) {
        deconjBannerContent(query, textSec, results, onTap, textPri, theme, s)
    }
}

// Legend row for the level filter: one chip per level plus an optional clear-filter control.
@Composable
internal fun legendContent(
    levels: List<String>,
    onClearFilter: (() -> Unit)? = null,
    selectedLevels: Set<String> = emptySet(),
    onLevelToggle: (String) -> Unit,
    strings: Strings,
    flashProgress: () -> Float,
    onLevelClick: ((String) -> Unit)? = null,
    theme: AppTheme = AppTheme.TOKYO_NIGHT,
    palette: DictPalette? = null,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val style = TextStyle(
            fontSize = 12.sp,
            lineHeight = 12.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
            lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
        )
        Text("JLPT", style = style, fontWeight = FontWeight.Bold, color = palette?.legendLabel ?: MaterialTheme.colorScheme.onSurfaceVariant)
        // The empty entry is the "other" chip, shown only when levels are clickable.
        val legendLevels = if (onLevelClick != null) levels + "" else levels
        for (level in legendLevels) {
            val isOther = level.isEmpty()
            // The "other" chip uses the hint color or gray. Level chips use the theme's level
            // color with a palette, and levelColor without one.
            val color = if (isOther) (palette?.hint ?: Color(0xFF9E9E9E)) else if (palette != null) levelColorFor(theme, level) else levelColor(level)
            val isSel = level in selectedLevels
            // blinkProgress is read once per chip while the row is composed.
            val blink = blinkProgress()
            // A selected chip's fill alpha follows the blink, 0.25 at blink 0 up to 0.65 at blink
            // 1. Unselected level chips without a palette use the pastel color at 0.25. Every
            // other unselected chip uses its own color at 0.22 with a palette and 0.25 without.
            val bgColor = if (isSel) color.copy(alpha = blink * 0.4f + 0.25f) else if (palette == null && !isOther) levelColorPastel(level).copy(alpha = 0.25f) else color.copy(alpha = if (palette != null) 0.22f else 0.25f)
            // Once any level is chosen, every unselected chip's label is dimmed to 0.55 alpha.
            val hasFilter = selectedLevels.isNotEmpty() && !isSel
            val chipClickMod = if (onLevelClick != null) {
                // Chips are clickable only when onLevelClick is given. A selected "other" chip
                // calls onLevelClick with its empty level. Every other click, including one on an
                // unselected "other" chip, goes to onLevelToggle.
                Modifier.clip(RoundedCornerShape(4.dp)).clickable { if (isOther && isSel) onLevelClick("") else onLevelToggle(level) }.padding(horizontal = 3.dp, vertical = 2.dp)
            } else Modifier
            Row(chipClickMod, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The swatch border is 1dp when selected and hairline otherwise, in the chip's
                // full color.
                Box(Modifier.size(14.dp).clip(RoundedCornerShape(4.dp)).background(bgColor).border(if (isSel) 1.dp else Dp.Hairline, color, RoundedCornerShape(4.dp)))
                Text(
                    if (isOther) "–" else level,
                    style = style,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
                    color = if (hasFilter) color.copy(alpha = 0.55f) else color,
                    modifier = Modifier.flashText(isSel, flashProgress)
                )
            }
        }
        // The 20dp box is laid out even with nothing selected, so the chips keep their spacing.
        // Only the icon and the click depend on a selection.
        if (onClearFilter != null) {
            val hasAny = selectedLevels.isNotEmpty()
            val tint = palette?.legendLabel ?: MaterialTheme.colorScheme.onSurfaceVariant
            val clearClickMod = if (hasAny) Modifier.clickable { onClearFilter() } else Modifier
            Box(Modifier.size(20.dp).clip(RoundedCornerShape(4.dp)).then(clearClickMod), contentAlignment = Alignment.Center) {
                if (hasAny) Icon(Icons.Filled.Clear, tr("Clear filter", "Сбросить фильтр"), Modifier.size(16.dp), tint = tint)
            }
        }
    }
}

// While the search query is non-empty, Back clears it instead of leaving the
// screen. Both key-down and key-up are consumed; the query is cleared on key-up.
private fun Modifier.searchBackClears(vm: QuizViewModel): Modifier =
    onInterceptKeyBeforeSoftKeyboard { e ->
        if (e.key == Key.Back && vm.searchQuery.isNotEmpty()) {
            if (e.type == KeyEventType.KeyUp) {
                vm.searchQuery = ""
            }
            // Returning true consumes the event, so Back does not reach the keyboard or the
            // screen's navigation while a query exists. Returning false passes it on.
            true
        } else {
            false
        }
    }

/**
 * The helper t returns its second argument when the flag is set. With arguments ordered English
 * then Japanese, showForms true gives japaneseName and false gives englishName.
 */
@Composable
fun formBadgeName(lang: AppLanguage, showForms: Boolean, japaneseName: String, englishName: String): String {
    fun t(useSecond: Boolean, first: String, second: String): String = if (useSecond) second else first
    return t(showForms, englishName, japaneseName)
}

// Hiragana and katakana blocks (U+3040..U+30FF).
internal fun Char.isKanaChar(): Boolean = '\u3040' <= this && this < '\u3100'
