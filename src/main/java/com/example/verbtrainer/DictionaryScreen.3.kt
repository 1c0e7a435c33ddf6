package com.example.verbtrainer

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

private fun searchActive(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSearchActive(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Installs a handler on the activity that runs before the IME sees back, and removes it when the
 * effect leaves composition.
 */
private fun androidx.compose.runtime.DisposableEffectScope.searchBackEffect(
    activity: MainActivity?,
    model: QuizViewModel,
    searchActiveState: androidx.compose.runtime.MutableState<Boolean>
): DisposableEffectResult {
    // The lambda is built once and the same reference goes to both set and clear, so the clear
    // call can match the instance that was installed.
    val handler = { searchBackHandled(model = model, searchActiveState = searchActiveState) }
    activity?.setSearchBackBeforeIme(handler)
    return onDispose {
        activity?.clearSearchBackBeforeIme(handler)
    }
}

/**
 * On API 33+, registers an overlay-priority back callback only if search is active and the query
 * is non-empty at the moment the effect starts. These conditions are not rechecked later, so the
 * callback stays registered until dispose even after the query is cleared.
 */
private fun androidx.compose.runtime.DisposableEffectScope.searchBackCallbackEffect(
    activity: MainActivity?,
    model: QuizViewModel,
    searchActiveState: androidx.compose.runtime.MutableState<Boolean>
): DisposableEffectResult {
    val callback: OnBackInvokedCallback?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null && searchActive(searchActiveState) && model.searchQuery.isNotEmpty()) {
        callback = OnBackInvokedCallback {
            // Clears without checking state; registration was already gated on an active,
            // non-empty search.
            clearSearchFromBack(model = model)
        }
        activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_OVERLAY,
            callback
        )
    } else {
        callback = null
    }
    return onDispose {
        // The SDK check is repeated because the dispatcher API exists only on API 33+; on older
        // devices the callback is always null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && callback != null) {
            activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(callback)
        }
    }
}

// Returns true when the back press was consumed by clearing the search query.
private fun searchBackHandled(model: QuizViewModel, searchActiveState: androidx.compose.runtime.MutableState<Boolean>) =
    if (!searchActive(searchActiveState) || model.searchQuery.isEmpty()) {
        false
    } else {
        // Clearing the query consumes the press, so a second back press takes the default path.
        model.searchQuery = ""
        true
    }

private fun clearSearchFromBack(model: QuizViewModel) {
    model.searchQuery = ""
}

@androidx.compose.runtime.Composable
private fun nullableStateHolder(): androidx.compose.runtime.MutableState<Any?> = remember { mutableStateOf<Any?>(null) }

private fun typeFilter(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun groupFilter(state: androidx.compose.runtime.MutableState<Int?>): Int? = state.value

private fun selectedItem(state: androidx.compose.runtime.MutableState<WordItem?>): WordItem? = state.value

private fun pendingItem(state: androidx.compose.runtime.MutableState<WordItem?>): WordItem? = state.value

private fun readingFilter(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun adjType(state: androidx.compose.runtime.MutableState<String>): String = state.value

// Levels missing from the list sort after all listed ones.
private fun levelRank(levels: List<String>, level: String): Int {
    val rank = levels.indexOf(level)
    // A level not in the list ranks 99, e.g. levels ["N5", "N4"] give "N4" rank 1 and "N1" rank
    // 99. This stays after every listed level only while the list holds fewer than 99 entries.
    return if (rank < 0) 99 else rank
}

private fun sortByLevel(levels: List<String>, it: DictSortKey) = levelRank(levels, it.item.jlptLevel)

private fun rankSortKey(it: DictSortKey) = it.rank

private fun lenSortKey(it: DictSortKey) = it.len

private fun meaningSortKey(it: DictSortKey) = it.meaningIdx

/**
 * Entries with a positive freqRank map to 0 and sort before those without one, which map to 1.
 */
private fun freqPresenceKey(it: DictSortKey) = if (it.item.freqRank > 0) 0 else 1

/**
 * Negated so an ascending sort puts the larger freqRank first, e.g. 500 becomes -500 and sorts
 * before 20, which becomes -20.
 */
private fun negFreqKey(it: DictSortKey) = -it.item.freqRank

@androidx.compose.runtime.Composable
private fun booleanStateHolder(): androidx.compose.runtime.MutableState<Boolean> = remember { mutableStateOf(false) }

private fun showFilters(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setShowFilters(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@androidx.compose.runtime.Composable
private fun listStateHolder(initialValue: List<String>): androidx.compose.runtime.MutableState<List<String>> = remember { mutableStateOf(initialValue) }

private fun typeList(state: androidx.compose.runtime.MutableState<List<String>>): List<String> = state.value

@androidx.compose.runtime.Composable
private fun intStateHolder(): androidx.compose.runtime.MutableState<Int> = remember { mutableStateOf(200) }

private fun pageSize(state: androidx.compose.runtime.MutableState<Int>): Int = state.value

private fun setPageSize(state: androidx.compose.runtime.MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Returns null when no alternate form is stored for this text and reading pair.
 */
private fun altFormFor(allAltForms: Map<String, String>, item: WordItem) =
    allAltForms[DictAltForm.key(item.wordText, item.favReading)]

@androidx.compose.runtime.Composable
private fun dictionaryItem(
    groupFilter: androidx.compose.runtime.MutableState<Int?>,
    model: QuizViewModel,
    searchQuery: String,
    selectedItem: androidx.compose.runtime.MutableState<WordItem?>,
    adjType: androidx.compose.runtime.MutableState<String>,
    dupOwnerOf: (WordItem) -> String?,
    item: WordItem
) {
    val dup = dupOwnerOf(item)
    when (item) {
        is WordItem.Verb -> {
            val e = item.e
            // The frequency passes as 0 while the query is blank.
            val freq = if (searchQuery.isBlank()) 0 else e.freqRank
            val favorite = model.favoriteStatusOf("verb", e.infinitive)
            // Keyed on dup so the click follows the current duplicate owner. With an owner it
            // opens the owner instead of this entry's own card.
            val onDupClick = remember(dup, model, item) {
                {
                    if (dup != null) {
                        model.openDupOwner(dup)
                    } else {
                        model.openVerbCard(item.e)
                    }
                }
            }
            // Depends only on model, so it survives item changes.
            val onKanjiClick = remember(model) { { literal: String ->
                model.openKanjiCard(literal)
            } }
            val onGroupClick = remember(item) { {
                setGroupFilter(groupFilter, item.e.group)
            } }
            val onPartOfSpeechClick = remember(item) { {
                putSelectedItem(selectedItem, item)
            } }
            VerbListItem(
                e = e,
                onDuplicateClick = onDupClick,
                freq = freq,
                onKanjiClick = onKanjiClick,
                onGroupClick = onGroupClick,
                onPosClick = onPartOfSpeechClick,
                favoriteState = favorite
            )
        }
        is WordItem.Adj -> {
            val e = item.e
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
            val onTypeClick = remember(item) { {
                setAdjType(adjType, item.e.type)
            } }
            val onPartOfSpeechClick = remember(item) { {
                putSelectedItem(selectedItem, item)
            } }
            AdjListItem(
                e = e,
                onDuplicateClick = onDupClick,
                freq = freq,
                onKanjiClick = onKanjiClick,
                onTypeClick = onTypeClick,
                onPosClick = onPartOfSpeechClick,
                favoriteState = favorite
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
            val onParticleClick = remember(model) { { pattern: String ->
                model.particleArticleRequest = pattern
            } }
            val onPartOfSpeechClick = remember(item) { {
                selectNounItem(item, selectedItem)
            } }
            NounListItem(
                e = e,
                onDuplicateClick = onDupClick,
                freq = freq,
                onKanjiClick = onKanjiClick,
                onParticleClick = onParticleClick,
                onPosClick = onPartOfSpeechClick,
                favoriteState = favorite
            )
        }
        is WordItem.Kanji -> {
            // Kanji rows get no duplicate handling and no frequency.
            val e = item.e
            val onKanjiClick = remember(model, item) { {
                openKanjiItem(model, item)
            } }
            val onPartOfSpeechClick = remember(item) { {
                selectKanjiItem(item, selectedItem)
            } }
            KanjiListItem(
                e = e,
                onKanjiClick = onKanjiClick,
                onPosClick = onPartOfSpeechClick,
                favoriteState = model.favoriteStatusOf("kanji", e.kanji)
            )
        }
    }
}
