package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Pages of the pager, in the order the tab bar shows them. */
const val PAGE_DICTIONARY = 0
const val PAGE_QUIZ = 1
const val PAGE_GRAMMAR = 2
const val PAGE_READER = 3
const val PAGE_FAVORITES = 4
const val PAGE_COUNT = 5

/**
 * The app's root screen: the tab bar over a pager of five pages (dictionary, quiz, grammar,
 * reader, favourites). It provides the toaster and the menu style to every page, and turns a
 * shared text into a dictionary search and a widget's word into an open card.
 * The settings values are handed on for the settings sheet, which is not part of this build yet.
 */
@Composable
fun MainAppScreen(
    selectedLanguage: AppLanguage,
    onLanguageChange: (AppLanguage) -> Unit,
    currentTheme: AppTheme,
    onThemeChange: (AppTheme) -> Unit,
    fontWeights: FontWeights,
    onFontWeightsChange: (FontWeights) -> Unit,
    ttsSpeed: Float,
    onTtsSpeedChange: (Float) -> Unit,
    ttsVoices: List<String>,
    onTtsVoicesChange: (List<String>) -> Unit,
    ttsDuckTogether: Boolean,
    onTtsDuckTogetherChange: (Boolean) -> Unit,
    externalQuery: String?,
    onExternalQueryConsumed: () -> Unit,
    externalOpenWord: Pair<String, String>?,
    onExternalOpenWordConsumed: () -> Unit,
) {
    val vm: QuizViewModel = viewModel()
    val pagerState = rememberPagerState(pageCount = { PAGE_COUNT })
    val scope = rememberCoroutineScope()
    val dark = LocalAppTheme.current == AppTheme.DARK

    // The VM keeps the language for the questions it builds.
    LaunchedEffect(Unit) { snapshotFlow { selectedLanguage }.collect(UiLanguageCollector(vm)) }
    LaunchedEffect(pagerState) { snapshotFlow { pagerState.settledPage }.collect { updateReaderTabActive(vm, pagerState) } }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect {
            closeReaderIfNotReaderPage(pagerState, vm)
            vm.onQuizTabChanged(it == PAGE_QUIZ)
        }
    }
    // Text shared from another app: a dictionary search.
    LaunchedEffect(externalQuery) {
        val q = externalQuery ?: return@LaunchedEffect
        vm.searchQuery = q
        onExternalQueryConsumed()
        scrollToFirstPage(pagerState)
    }
    // A word tapped on the widget: its card, over the dictionary.
    LaunchedEffect(externalOpenWord) {
        val (type, key) = externalOpenWord ?: return@LaunchedEffect
        // On a cold start the word lists are still loading: the card opens once they are in.
        snapshotFlow { vm.dictRefreshTick }.first { it > 0 }
        vm.openWordByTypeKey(type, key)
        onExternalOpenWordConsumed()
        scrollToFirstPage(pagerState)
    }

    CompositionLocalProvider(
        LocalToaster provides rememberToaster(),
        LocalMenuStyle provides vm.resolveMenuStyle(dark),
    ) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            AppTabBar(
                selected = pagerState.currentPage,
                pagePosition = pagerState.currentPage + pagerState.currentPageOffsetFraction,
                onSelect = { page -> scope.launch { pagerState.animateScrollToPage(page) } },
                textLabels = listOf(
                    tr("Dictionary", "Словарь"), tr("Quiz", "Тест"), tr("Grammar", "Грамматика"),
                    tr("Reader", "Чтение"), tr("Favorites", "Избранное"),
                ),
            )
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                userScrollEnabled = !vm.pagerSwipeBlocked,
            ) { page ->
                when (page) {
                    PAGE_DICTIONARY -> DictionaryScreen(vm)
                    PAGE_READER -> ReaderScreen(vm)
                    // The other pages' screens are not in this build yet.
                    else -> Box(Modifier.fillMaxSize())
                }
            }
        }
    }
}
