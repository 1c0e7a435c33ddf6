package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A primary tap and a secondary click both just select the word.
 */
internal fun onWordClick(item: WordItem, state: MutableState<WordItem?>) {
    selectWord(state, item)
}

internal fun onKanjiClick(model: QuizViewModel, item: WordItem) {
    // Only valid for kanji rows: any other WordItem makes this cast throw ClassCastException.
    model.openKanjiCard((item as WordItem.Kanji).e.kanji)
}

internal fun onWordSecondaryClick(item: WordItem, state: MutableState<WordItem?>) {
    selectWord(state, item)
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
    headerItems: List<WordItem>,
    headerState: MutableState<WordItem?>,
    isReady: Boolean,
    isLoading: Boolean,
    hasFilters: Boolean,
    query: String,
    listState: LazyListState,
    results: List<WordItem>,
    expandedState: MutableState<WordItem?>,
    extraResults: List<WordItem>,
    selection: SnapshotStateList<WordItem>,
    rowContent: @Composable (WordItem) -> Unit,
    scrollRequest: MutableState<Boolean>,
) {
    // Tapping anywhere outside the field drops the keyboard focus.
    Column(
        Modifier
            .fillMaxSize()
            .pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) }
    ) {
        Box(Modifier.fillMaxWidth().padding(start = 16.dp, top = 5.dp, end = 16.dp)) {
            val caret = rememberCaret(model.searchQuery)
            OutlinedTextField(
                value = model.searchQuery,
                onValueChange = { text -> onSearchQueryChange(model, text) },
                modifier = Modifier
                    .fillMaxWidth()
                    .blockTabSwipe(model)
                    .onFocusChanged { focus -> onSearchFocusChanged(handwriting, searchFocused, focus) }
                    .searchBackClears(model),
                textStyle = TextStyle(
                    color = palette?.searchText ?: Color.Unspecified,
                    fontSize = 15.sp
                ),
                placeholder = { SearchPlaceholder(strings) },
                leadingIcon = { SearchLeadingIcon(palette) },
                trailingIcon = { SearchTrailingIcons(handwriting, model, palette, strings) },
                singleLine = true,
                interactionSource = caret.source,
                shape = RoundedCornerShape(8.dp),
                colors = palette?.let {
                    // Both container colours scale the palette's own alpha rather than replace it,
                    // so an already translucent inputBg gets more translucent, e.g. alpha 0.8 with
                    // a factor of 0.5 gives 0.4.
                    OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = it.inputBg.copy(alpha = DICT_SEARCH_ALPHA * it.inputBg.alpha),
                        unfocusedContainerColor = it.inputBg.copy(alpha = it.inputBg.alpha * DICT_SEARCH_ALPHA),
                        cursorColor = caret.color,
                        focusedBorderColor = it.groupCurBorder,
                        unfocusedBorderColor = it.searchBorder
                    )
                } ?: OutlinedTextFieldDefaults.colors(cursorColor = caret.color)
            )
            // Declared after the field so the count is drawn on top of it, pinned to the field's
            // lower right corner and nudged 1dp down.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .width(48.dp)
                    .offset(y = 1.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = formatCount(count),
                    color = palette?.count ?: Color(0xFF9E9E9E),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // The header row reads LocalPosTheme, so the app theme is passed in under that key here.
        CompositionLocalProvider(LocalPosTheme provides LocalAppTheme.current) {
            DictionaryHeaderRow(headerItems, headerState, model, chromeAnim)
        }

        // The list takes all height left between the header row and the legend, which keeps the
        // legend at the bottom.
        Box(Modifier.weight(1f)) {
            // The hint shows only on an idle screen: data ready, nothing loading, no filters and
            // an empty query. It is drawn before the list, so list rows paint over it.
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
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (palette != null) {
                            // With a palette the edge fades come from this modifier; the gradient
                            // boxes below are drawn only when there is no palette, so the two
                            // never stack.
                            Modifier.dictionaryScrollFade(listState.canScrollBackward, listState.canScrollForward)
                        } else {
                            Modifier
                        }
                    ),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                dictionaryItems(
                    query, results, model, extraResults, expandedState, rowContent,
                    palette, selection, focusManager, handwriting, scrollRequest
                )
            }
            val background = palette?.screenBg ?: MaterialTheme.colorScheme.background
            // Without a palette the list edges fade into the plain background.
            if (palette == null && listState.canScrollBackward) {
                // Drawn after the list so the fade overlays its top edge; it appears only once the
                // list has scrolled down.
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(18.dp)
                        .background(Brush.verticalGradient(listOf(background, background.copy(alpha = 0f))))
                )
            }
            // The bottom fade disappears when the last item is fully shown.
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

        // With a palette the legend uses DICT_CHROME_ALPHA, otherwise it is fully opaque. The last
        // lambda reads the animation on each call instead of taking a fixed value.
        LevelLegend(
            levelFilter,
            { level -> onLevelToggle(model, level) },
            { onLevelsReset(model) },
            if (palette != null) DICT_CHROME_ALPHA else 1f,
            { legendAlpha(chromeAnim) }
        )
    }
}
