package com.example.verbtrainer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun onSearchQueryChange(model: QuizViewModel, text: String) { model.searchQuery = text }
private fun onSearchFocusChanged(
    focusState: FocusState,
    handwritingInputState: HandwritingInputState, searchFocusedState: MutableState<Boolean>
) {
    searchFocusedState.value = focusState.isFocused
    // Focusing the search field closes handwriting input, so only one input source stays open.
    if (focusState.isFocused) { handwritingInputState.close() }
}
@Composable
private fun SearchPlaceholder(strings: Strings) {
    Text(strings.searchPlaceholder, color = Color(0xFFB0B0B0), fontSize = 13.sp)
}
@Composable
private fun SearchIcon(palette: DictPalette?) {
    Icon(Icons.Default.Search, contentDescription = null, tint = palette?.searchIcon ?: LocalContentColor.current)
}
// The chevron opens the recent-words menu; once text is typed it turns into a cross that clears the query.
@Composable
private fun SearchRow(
    handwritingInputState: HandwritingInputState,
    model: QuizViewModel,
    palette: DictPalette?,
    strings: Strings,
) {
    androidx.compose.foundation.layout.Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        HandwritingPencil(
            handwritingInputState,
            Color(0xFFB0B0B0),
            Modifier.width(30.dp),
        )
        // The button is shown only when it has something to do: text to clear or recent words to
        // list.
        val showChevron = model.searchQuery.isNotEmpty() || model.recentWords.isNotEmpty()
        if (showChevron) {
            // This flag lives inside the if, so it is dropped and starts closed again whenever the
            // button leaves the row.
            var searchMenuOpen by remember { mutableStateOf(false) }
            // 0 draws the chevron and 1 the cross; switching between them runs over 220 ms in
            // either direction.
            val chevronProgress by animateFloatAsState(
                targetValue = if (model.searchQuery.isNotEmpty()) 1f else 0f,
                animationSpec = tween(220),
                label = "searchChevronCross",
            )
            Box(contentAlignment = Alignment.TopStart) {
                // The same empty-query test picks the icon, its label and this action, so they
                // always agree.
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
                // Typing hides the menu without resetting searchMenuOpen, so clearing the query
                // shows it again until it is dismissed.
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
@Composable
private fun RecentWordsFilters(
    wordClassFilter: List<String>,
    searchText: MutableState<String>,
    model: QuizViewModel,
    filterReveal: Animatable<Float, AnimationVector1D>,
) {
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
