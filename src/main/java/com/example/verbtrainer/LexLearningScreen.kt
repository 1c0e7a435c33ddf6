/*
 * Shows the Lexicon test's words that are in learning as a full-screen dialog, where the user can
 * hide a word, reset its statistics, or undo the last such action. On entry the screen asks the
 * view model to load its list and treats a null `vm.lexLearningList` as still loading. The list is
 * narrowed first by the «Hard» toggle and then by the search query. Each remaining word becomes a
 * `LexLearningRow`. A skip or reset calls the view model and stores a `LexUndo` in `pending`,
 * which drives the undo bar; a keyed effect clears it after `LEX_UNDO_MS`. `progressLabel` and
 * `dueLabel` turn a row's per-mode counters and next-due time into the text on the card.
 */
package com.example.verbtrainer
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.ui.platform.LocalView
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.luminance
import androidx.core.view.WindowCompat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay

/**
 * Overview of the Lexicon test's words currently in learning, with search, an «All / Hard» filter and
 * undoable «Don't learn» / «Reset» actions.
 *
 * A row shows the per-mode picture directly: sight / reverse / ear each as n/3, plus the next-due date.
 */
@Composable
fun LexLearningScreen(vm: QuizViewModel, onDismiss: () -> Unit) {
    // Keyed on `Unit`, so the load runs once each time the dialog enters composition; reopening
    // the screen loads again.
    LaunchedEffect(Unit) { vm.loadLexLearningList() }
    val strings = LocalStrings.current

    // Theme-resolved colours.
    val dark = LocalAppTheme.current == AppTheme.DARK
    val bg = if (dark) Color(0xFF121214) else Color(0xFFF4F4F7)
    val topBar = if (dark) Color(0xFF161618) else Color(0xFFFAFAFB)
    val card = if (dark) Color(0xFF1C1C22) else Color(0xFFFFFFFF)
    val textPri = if (dark) Color(0xFFECECEF) else Color(0xFF1E1E22)
    val textSec = if (dark) Color(0xFF9A9AA2) else Color(0xFF8A8A90)
    val sectionDivider = if (dark) Color(0xFF2B2B33) else Color(0xFFE3E3E9)
    // The accent colour for the search field's focus border, the spinner, the chips, the «Don't
    // learn» action and a row whose next-due value is 0.
    val primary = if (dark) Color(0xFFB4A2D6) else Color(0xFF7B62A6)

    // Every value derived below stays null while this is null, so the whole chain falls through to
    // the loading spinner instead of an empty state.
    val all = vm.lexLearningList
    // «All / Hard» toggle: the hard (leech) words, most misses first. Off by default; shown only when
    // there is at least one.
    var showHardOnly by remember { mutableStateOf(false) }
    // Counted over the full list rather than the filtered one, so the «Hard» chip keeps its number
    // while the query changes. The `leechCount > 0` check in `baseList` matters here: if the last
    // hard word is hidden while `showHardOnly` is still true, the chips disappear and the list
    // falls back to all words rather than staying empty with no way to turn the toggle off.
    val leechCount = all?.count { it.leech } ?: 0
    var query by remember { mutableStateOf("") }
    // The query is trimmed and normalized once per composition, and each row field below goes
    // through the same normalization, so both sides of `contains` use the same form.
    val qNorm = normalizePhrasebookSearch(query.trim())
    // The list narrowed by «Hard»...
    val baseList = all?.let { src ->
        if (showHardOnly && leechCount > 0) src.filter { it.leech }.sortedByDescending { it.misses } else src
    }
    // ...then by the query over word, kana reading, RU+EN meaning ...
    val filtered = baseList?.let { src ->
        if (qNorm.isEmpty()) src else src.filter {
            // A row matches if any of five fields contains the query as a substring. `filter`
            // keeps the input order, so in «Hard» mode the results stay sorted by misses, highest
            // first.
            normalizePhrasebookSearch(it.word).contains(qNorm) ||
                normalizePhrasebookSearch(it.reading).contains(qNorm) ||
                normalizePhrasebookSearch(it.translationRu).contains(qNorm) ||
                normalizePhrasebookSearch(it.translationEn).contains(qNorm) ||
                KanaRomaji.convert(it.reading).contains(qNorm)  // Latin query matches a kana-only word by its reading
        }
    }

    // The last skip / reset, undoable from the snackbar until it expires. old != null → the stats to restore.
    var pending by remember { mutableStateOf<LexUndo?>(null) }
    // Keyed on `pending`, so each new skip or reset cancels the running timer and starts a full 5
    // 000 ms window for the newest action. Only the latest action stays undoable. When `pending`
    // becomes null, the restarted effect does nothing.
    LaunchedEffect(pending) {
        if (pending != null) {
            delay(LEX_UNDO_MS)
            pending = null
        }
    }

    // The back arrow calls the `closeDialog` lambda that `AnimatedCardDialog` passes in, rather
    // than calling `onDismiss` directly.
    AnimatedCardDialog(onDismiss = onDismiss, properties = FullScreenDialogProps) { closeDialog ->
        DialogSystemBarIcons(bg)
        Surface(modifier = Modifier.fillMaxSize(), color = bg) {
            // The dialog fills the window, so system-bar insets are applied here to keep the top
            // bar and the list clear of the status and navigation bars.
            Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
                Row(
                    Modifier.fillMaxWidth().background(topBar).padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(AppIcons.arrowBack, contentDescription = strings.close, tint = textPri,
                        modifier = Modifier.size(24.dp).clickable(onClick = closeDialog))
                    Spacer(Modifier.width(14.dp))
                    Text(
                        tr("In learning", "В обучении"),
                        fontSize = 17.sp, fontWeight = FontWeight.Medium, color = textPri,
                        modifier = Modifier.weight(1f)
                    )
                    // Shows the size after both the «Hard» toggle and the query have been applied,
                    // and shows nothing while the list is loading.
                    filtered?.let { Text(it.size.toString(), fontSize = 13.sp, color = textSec) }
                }
                HorizontalDivider(thickness = 1.dp, color = sectionDivider)

                // Search (word / reading / meaning), shown only when there are words.
                if (!all.isNullOrEmpty()) {
                    // The field only exists once the list is loaded and non-empty, but `query`
                    // lives outside this branch, so its value survives a reload.
                    val caret = rememberCaret(query)
                    OutlinedTextField(
                        value = query, onValueChange = { query = it },
                        placeholder = { Text(tr("Word, reading or meaning", "Слово, чтение или перевод"), fontSize = 13.sp, color = textSec) },
                        leadingIcon = { Icon(Icons.Default.Search, null, tint = textSec) },
                        trailingIcon = { if (query.isNotEmpty()) { IconButton(onClick = { query = "" }) { Icon(Icons.Default.Clear, strings.close, tint = textSec) } } },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 10.dp, end = 12.dp),
                        textStyle = TextStyle(fontSize = 15.sp, color = textPri),
                        interactionSource = caret.source,
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = card, unfocusedContainerColor = card,
                            cursorColor = caret.color,
                            focusedBorderColor = primary, unfocusedBorderColor = sectionDivider
                        )
                    )
                }

                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // The order of these branches matters. Null (loading) must come first, and
                    // "empty with a query" must come before plain "empty", so that a search with
                    // no hits asks the user to clear it. While the undo bar is visible, the list
                    // adds 68dp of bottom padding so its last card can scroll above the bar.
                    when {
                        // null = still loading.
                        filtered == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(28.dp), color = primary, strokeWidth = 2.dp)
                        }
                        // The search matched nothing.
                        filtered.isEmpty() && qNorm.isNotEmpty() -> EmptyState(
                            tr("Nothing found. Clear the search to see all words.", "Ничего не найдено. Очистите поиск, чтобы увидеть все слова."),
                            modifier = Modifier.fillMaxSize()
                        )
                        filtered.isEmpty() -> EmptyState(
                            tr("No words in progress. New ones appear in the Lexicon test.", "Слов в работе нет. Новые появятся в тесте «Лексика»."),
                            modifier = Modifier.fillMaxSize(),
                            icon = AppIcons.visibilityOff
                        )
                        else -> LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = if (pending != null) 68.dp else 12.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // «All N / Hard M» chips, present only when there are hard words.
                            if (leechCount > 0) {
                                item {
                                    Row(Modifier.padding(bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                        // «All» shows the unfiltered total from `all`, unlike the
                                        // header, which counts the filtered list.
                                        LearningFilterChip(tr("All ${all?.size ?: 0}", "Все ${all?.size ?: 0}"), selected = !showHardOnly, primary, sectionDivider, textPri) { showHardOnly = false }
                                        LearningFilterChip(tr("Hard $leechCount", "Трудные $leechCount"), selected = showHardOnly, primary, sectionDivider, textPri) { showHardOnly = true }
                                    }
                                }
                            }
                            item {
                                Text(
                                    tr(
                                        "“Don't learn” – the word moves to Hidden words and stops taking a slot under the new-word limit. “Reset” – its statistics are deleted, and it may come again as a new word.",
                                        "«Не учить» – слово уходит в «Скрытые слова» и больше не занимает место под лимитом новых слов. «Сбросить» – статистика слова удаляется, оно может прийти снова как новое."
                                    ),
                                    fontSize = 12.sp, color = textSec, lineHeight = 16.sp,
                                    modifier = Modifier.padding(start = 2.dp, bottom = 4.dp)
                                )
                            }
                            // The key joins `itemType` and `word`, so the same word under two item
                            // types gets two separate rows; `LazyColumn` throws on duplicate keys.
                            // A skip stores `LexUndo(row, null)`. A reset stores the old
                            // statistics that the view model hands to its callback; if that value
                            // is null, `pending` is cleared and no undo is offered.
                            items(filtered, key = { "${it.itemType}|${it.word}" }) { row ->
                                LexLearningRow(
                                    item = row,
                                    russian = strings.russian,
                                    cardBg = card,
                                    border = sectionDivider,
                                    text = textPri,
                                    secondary = textSec,
                                    accent = primary,
                                    onSkip = { vm.skipLexLearning(row); pending = LexUndo(row, null) },
                                    onReset = { vm.resetLexLearning(row) { old -> pending = if (old != null) LexUndo(row, old) else null } }
                                )
                            }
                        }
                    }
                    // Undo snackbar for the last «Не учить» / «Сбросить».
                    pending?.let { u ->
                        Row(
                            Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 12.dp)
                                .clip(RoundedCornerShape(12.dp)).background(textPri)
                                .padding(start = 14.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A non-null `old` marks a reset, so the label reads "Reset: ";
                            // otherwise the action was a skip and the label reads "Hidden: ".
                            Text((if (u.old != null) tr("Reset: ", "Сброшено: ") else tr("Hidden: ", "Скрыто: ")) + u.item.word,
                                fontSize = 13.sp, color = bg, modifier = Modifier.weight(1f),
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The bar's background is `textPri`, which is the inverse of the
                            // theme. So the link uses the other theme's accent value to stay
                            // readable against it.
                            Text(tr("Undo", "Отменить"), fontSize = 13.sp, fontWeight = FontWeight.Medium,
                                color = if (dark) Color(0xFF7B62A6) else Color(0xFFB4A2D6),
                                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                    .clickable {
                                        // `old` chooses the undo path: restore the saved
                                        // statistics after a reset, or unhide the word after a
                                        // skip.
                                        val prev = u.old
                                        if (prev != null) vm.undoResetLexLearning(u.item, prev) else vm.undoSkipLexLearning(u.item)
                                        // Setting this to null hides the bar right away and
                                        // restarts the timer effect, which then does nothing.
                                        pending = null
                                    }
                                    .padding(horizontal = 10.dp, vertical = 10.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * How long, in milliseconds, the undo bar stays on screen after a skip or reset.
 */
private const val LEX_UNDO_MS = 5_000L

/** One word's card: level strip, word, reading, level, meaning, per-mode progress, due date and the two actions. */
@Composable
private fun LexLearningRow(
    item: QuizViewModel.LexLearningItem,
    russian: Boolean,
    cardBg: Color,
    border: Color,
    text: Color,
    secondary: Color,
    accent: Color,
    onSkip: () -> Unit,
    onReset: () -> Unit
) {
    // Level colour for the left strip; the dictionary palette's when the theme has one.
    val barColor = if (dictPalette(LocalAppTheme.current) != null) {
        // When the theme has a dictionary palette, the level colour comes from the theme;
        // otherwise the theme-independent `levelColor` is used.
        levelColorFor(LocalAppTheme.current, item.level)
    } else {
        levelColor(item.level)
    }
    val shape = RoundedCornerShape(8.dp)
    // Outlined card with a 4dp level strip on the left.
    Box(
        Modifier.fillMaxWidth().clip(shape).background(cardBg).border(1.dp, border, shape)
    ) {
        // `IntrinsicSize.Min` gives this row a definite height equal to its tallest child. That
        // lets the 4dp strip's `fillMaxHeight` match the text column inside a lazy list whose
        // height is unbounded.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(barColor))
            Column(Modifier.weight(1f).padding(start = 12.dp, end = 0.dp, top = 9.dp, bottom = 9.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.word, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = text)
                    // The reading is shown only when it adds something, for example not for a
                    // kana-only word whose reading equals the word itself.
                    if (item.reading.isNotBlank() && item.reading != item.word) {
                        Spacer(Modifier.width(8.dp))
                        Text(item.reading, fontSize = 12.sp, color = secondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    if (item.level.isNotBlank()) {
                        Spacer(Modifier.width(8.dp))
                        Text(item.level, fontSize = 11.sp, color = secondary)
                    }
                }
                val meaning = item.meaning
                if (meaning.isNotBlank()) {
                    Text(meaning, fontSize = 12.sp, color = secondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(3.dp))
                // Each mode shows a capped count out of 3, or a dash if it has not started. For
                // example, jp=2, ru=null and au=5 give "sight 2/3 · reverse – · ear 3/3".
                val modes = listOf(
                    progressLabel(3, tr("sight", "глазами"), item.jp),
                    progressLabel(3, tr("reverse", "обратно"), item.ru),
                    progressLabel(3, tr("ear", "на слух"), item.au)
                ).joinToString(" · ")
                // A `nextDue` of 0 means no mode is scheduled; that case is drawn in the accent
                // colour and `dueLabel` prints "not scheduled".
                Text(
                    "$modes · ${dueLabel(item.nextDue)}",
                    fontSize = 11.sp,
                    color = if (item.nextDue == 0L) accent else secondary,
                    maxLines = 2
                )
                // Extra line only for hard (leech) words, giving their miss count in the error
                // colour.
                if (item.leech) {
                    Text(
                        tr("hard word · " + item.misses + " misses", "трудное · промахов: " + item.misses),
                        fontSize = 11.sp, color = errorTextColor()
                    )
                }
            }
            // Flat pill text-buttons (no borders) — «Не учить» in the accent, «Сбросить» in secondary.
            Column(Modifier.padding(start = 0.dp, end = 8.dp, top = 0.dp, bottom = 0.dp), horizontalAlignment = Alignment.End) {
                // The two actions call the row's callbacks unchanged; building the undo state
                // happens in the caller.
                Text(
                    tr("Don't learn", "Не учить"),
                    fontSize = 13.sp, fontWeight = FontWeight.Medium, color = accent,
                    modifier = Modifier.clip(shape).clickable(onClick = onSkip).padding(horizontal = 8.dp, vertical = 6.dp)
                )
                Text(
                    tr("Reset", "Сбросить"),
                    fontSize = 13.sp, fontWeight = FontWeight.Medium, color = secondary,
                    modifier = Modifier.clip(shape).clickable(onClick = onReset).padding(horizontal = 8.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/** "sight 2/3" once the mode is started, "sight –" while untouched. */
private fun progressLabel(max: Int, s: String, value: Int?): String =
    if (value == null) "$s –" else "$s ${value.coerceAtMost(max)}/$max"

/** Human date from the soonest due mode; "not scheduled" for a word without one. */
@Composable
private fun dueLabel(due: Long): String {
    // 0 is the "nothing scheduled" value, so it is checked before any comparison with the current
    // time.
    if (due == 0L) return tr("not scheduled", "не назначено")
    val now = System.currentTimeMillis()
    // An overdue time and an exactly-now time both read as due now.
    if (due <= now) return tr("due now", "пора")
    val zone = ZoneId.systemDefault()
    // Days are counted between calendar dates in the device's zone, not in 24-hour spans. At
    // 23:00, a due time of 01:00 the next day is only two hours away but gives days = 1, so it
    // reads "tomorrow".
    val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
    val day = Instant.ofEpochMilli(due).atZone(zone).toLocalDate()
    val days = ChronoUnit.DAYS.between(today, day)
    return when {
        // Reached when the due time is later on the same date as now, for example now 10:00 and
        // due 18:00 give days = 0.
        days <= 0 -> tr("later today", "сегодня")
        // Any other value prints the count, so a due time three dates ahead reads "in 3 d".
        days == 1L -> tr("tomorrow", "завтра")
        else -> tr("in $days d", "через $days дн.")
    }
}

/** Flat filter chip: tinted and accent-bordered when selected. */
@Composable
private fun LearningFilterChip(
    label: String, selected: Boolean,
    accent: Color, border: Color, text: Color,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // Using `Surface` with `onClick` makes the whole chip clickable, with the ripple clipped to
    // its rounded shape. When selected, the chip is filled with the accent at 18% alpha and its
    // border switches to the accent.
    Surface(
        onClick = onClick,
        shape = shape, border = BorderStroke(1.dp, if (selected) accent else border),
        color = if (selected) accent.copy(alpha = 0.18f) else Color.Transparent,
        modifier = Modifier.height(34.dp)
    ) {
        Box(Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
            // The label takes the accent colour only when the chip is selected, so the active
            // filter stands out from the inactive one.
            Text(label, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = if (selected) accent else text)
        }
    }
}
