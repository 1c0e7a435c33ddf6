package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
 * The header's gear opens the settings sheet (the settings values are handed on to it), its info
 * button the gestures help.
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
    var settingsOpen by remember { mutableStateOf(false) }
    var gestureHelpOpen by remember { mutableStateOf(false) }
    var statsOpen by remember { mutableStateOf(false) }

    // The screensaver: after the idle time the backdrop peek (rain of learned words and petals)
    // covers the screen; a tap closes it. Every scheme has its backdrop (peekRainPalette picks the
    // rain by the scheme's name), so the backdrop theme is always on here.
    val hwInput = rememberHandwritingInput()
    val backdropPeek = remember { mutableStateOf(false) }
    val peekOverDialog = remember { mutableStateOf(false) }
    val peekWords = remember { mutableStateOf(emptyList<String>()) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val focusManager = LocalFocusManager.current
    val windowInfo = LocalWindowInfo.current
    val ssBlocked = remember { derivedStateOf { settingsOpen || gestureHelpOpen } }
    val ssFocused = remember { derivedStateOf { windowInfo.isWindowFocused } }
    LaunchedEffect(vm.screensaverOn) {
        watchScreensaver(vm, true, lifecycle, focusManager, hwInput, ssBlocked, backdropPeek, ssFocused,
            onPeekOverDialog = { peekOverDialog.value = it }, onBackdropPeek = { backdropPeek.value = it })
    }
    LaunchedEffect(backdropPeek.value) { refreshPeekWords(vm, backdropPeek, peekWords) }
    val peekK by animateFloatAsState(if (backdropPeek.value) 1f else 0f, tween(700), label = "peek")

    // Keep screen on: the screen stays on for keepScreenOnMin minutes after the last touch
    // (KeepAwake.ping moves lastTouchMs, which restarts the count).
    val view = LocalView.current
    LaunchedEffect(vm.keepScreenOnMin, KeepAwake.lastTouchMs) {
        val minutes = vm.keepScreenOnMin
        KeepAwake.enabled = minutes > 0
        view.keepScreenOn = minutes > 0
        if (minutes > 0) {
            KeepAwake.timerExpired = false
            delay(minutes * 60_000L)
            view.keepScreenOn = false
            KeepAwake.timerExpired = true
        }
    }

    // The VM keeps the language for the questions it builds.
    LaunchedEffect(selectedLanguage) { snapshotFlow { selectedLanguage }.collect(UiLanguageCollector(vm)) }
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
    // A card's deep link into a reference pane: the pane opens on the grammar page.
    LaunchedEffect(Unit) {
        snapshotFlow { vm.hasArticleRequest() }.collect { if (it && vm.takeArticleRequest()) PagerScrollToIndexTwo(pagerState)(this) }
    }
    // A text handed to the reader (photo OCR's "Read"): the reader page opens and takes it.
    LaunchedEffect(Unit) {
        snapshotFlow { vm.readerIncomingText }.collect { if (it != null) pagerState.animateScrollToPage(PAGE_READER) }
    }

    // Alt-form duplicates and their owners (dup_map.csv), read once off the main thread.
    val context = LocalContext.current
    val dupOwners by produceState(emptyMap<String, String>()) { value = withContext(Dispatchers.IO) { loadDupMap(context) } }

    CompositionLocalProvider(
        LocalToaster provides rememberToaster(),
        LocalDupOwners provides dupOwners,
        LocalMenuStyle provides vm.resolveMenuStyle(dark),
    ) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
            ) {
                val tint = LocalMenuStyle.current.textSecondary
                // The chart icon: the stats screen ("State").
                HeaderIconButton(onClick = { statsOpen = true }) {
                    Icon(Icons.Outlined.BarChart, contentDescription = tr("State", "Состояние"), tint = tint, modifier = Modifier.size(20.dp))
                }
                HeaderIconButton(onClick = { gestureHelpOpen = true }) {
                    Icon(Icons.Outlined.Info, contentDescription = tr("Gestures", "Жесты"), tint = tint, modifier = Modifier.size(20.dp))
                }
                HeaderShortcutButton(description = tr("Settings", "Настройки"), selected = settingsOpen, onClick = { settingsOpen = true }) {
                    Icon(Icons.Outlined.Settings, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
                }
            }
            AppTabBar(
                selected = pagerState.currentPage,
                pagePosition = pagerState.currentPage + pagerState.currentPageOffsetFraction,
                onSelect = { page -> scope.launch(block = AnimatedPagerScroll(pagerState, page)) },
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
                    PAGE_DICTIONARY -> DictionaryScreen(vm, hwInput)
                    PAGE_GRAMMAR -> GrammarScreen(vm) { tab -> scope.launch(block = PagerPageScroll(pagerState, tab)) }
                    PAGE_FAVORITES -> FavoritesScreen(vm)
                    PAGE_QUIZ -> QuizScreen(vm, onNavigateTab = { scope.launch(block = PagerPageScrollAlt(pagerState, it)) })
                    PAGE_READER -> ReaderScreen(vm)
                    // The other pages' screens are not in this build yet.
                    else -> Box(Modifier.fillMaxSize())
                }
            }
        }
        // The handwriting sheets: the dictionary's search field, the quiz's and the reader's answer fields.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            HandwritingSheet(hwInput, vm.searchQuery, { onSearchQueryChange(vm, it) })
            HandwritingSheet(vm.quizHw, vm.quizHwField?.get?.invoke().orEmpty(), { vm.quizHwField?.set?.invoke(it) })
            HandwritingSheet(vm.readerHw, vm.readerHwField?.get?.invoke().orEmpty(), { vm.readerHwField?.set?.invoke(it) })
        }
        if (peekK > 0f) {
            Box(
                Modifier.fillMaxSize()
                    .pointerInput(Unit, BackdropPeekDismissHandler(backdropPeek))
                    .semantics { contentDescription = "screensaver" },
            ) {
                DictionarySakuraBackdrop(Modifier.fillMaxSize(), alphaScale = peekK, revealK = peekK)
                BackdropPetalRain(active = backdropPeek.value, revealK = peekK, dark = dark, modifier = Modifier.fillMaxSize())
                BackdropWordRain(
                    words = peekWords.value,
                    active = backdropPeek.value,
                    palette = peekRainPalette(vm.colorSchemes.getOrNull(vm.activeScheme)?.name, dark),
                    enterK = peekK,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        if (settingsOpen) {
            SettingsSheet(
                vm = vm,
                selectedLanguage = selectedLanguage,
                onLanguageChange = onLanguageChange,
                currentTheme = currentTheme,
                onThemeChange = onThemeChange,
                fontWeights = fontWeights,
                onFontWeightsChange = onFontWeightsChange,
                ttsSpeed = ttsSpeed,
                onTtsSpeedChange = onTtsSpeedChange,
                ttsVoices = ttsVoices,
                onTtsVoicesChange = onTtsVoicesChange,
                ttsDuckTogether = ttsDuckTogether,
                onTtsDuckTogetherChange = onTtsDuckTogetherChange,
                onDismiss = { settingsOpen = false },
            )
        }
        if (gestureHelpOpen) GestureHelpDialog(onDismiss = { gestureHelpOpen = false })
        if (statsOpen) StatsDialog(vm, onDismiss = { statsOpen = false })
        // The dispute flag's report sheet.
        vm.disputeRequest?.let { DisputeSheet(vm, it) }
        // The word and kanji cards, over whichever page is shown.
        vm.selectedVerbForCard?.let { VerbCardDialog(it, vm) { vm.closeVerbCard() } }
        vm.selectedAdjectiveForCard?.let { AdjectiveCardDialog(it, vm) { vm.closeAdjectiveCard() } }
        vm.selectedNounForCard?.let { NounCardDialog(it, vm) { vm.closeNounCard() } }
        vm.selectedKanjiForCard?.let { KanjiCardDialog(it, vm) { vm.closeKanjiCard() } }
    }
}

private class AnimatedPagerScroll(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uses a fixed 280 ms tween with FastOutSlowInEasing instead of the pager's default
        // animation.
        pagerState.animateScrollToPage(
            page,
            animationSpec = androidx.compose.animation.core.tween(
                durationMillis = 280,
                easing = androidx.compose.animation.core.FastOutSlowInEasing
            )
        )
    }
}

private class PagerPageScroll(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uses the default animation and suspends until the scroll ends.
        pagerState.animateScrollToPage(page)
    }
}

private class PagerPageScrollAlt(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
    private val page: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Another scroll started on pagerState cancels this one.
        pagerState.animateScrollToPage(page)
    }
}

private class PagerScrollToIndexTwo(
    private val pagerState: androidx.compose.foundation.pager.PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index is zero-based, so this scrolls to the third page.
        pagerState.animateScrollToPage(2)
    }
}
