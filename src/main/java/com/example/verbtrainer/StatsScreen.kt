/*
 * Shows the learning statistics in a dialog card: a header row with a close icon, then a
 * scrollable body. When the dialog opens, a one-time effect either picks the 14-day horizon or
 * reloads the statistics. The body shows a placeholder until `vm.statsData` is non-null, then
 * hands that snapshot to `StatsBody`. `StatsBody` lays it out as headings and label/value rows,
 * using the private `StatsHeading` and `StatsLine` helpers. Besides the snapshot, `StatsBody`
 * reads `vm.statsHorizon` and `vm.statsLoading` directly, and its horizon chips call back into
 * `vm.selectStatsHorizon`.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The forecast horizons the screen offers, in days. */
private val STATS_HORIZONS = listOf(7, 14, 30)

/**
 * The learning statistics ("State"), opened by the chart icon in the header (the gesture help
 * names it): JLPT coverage, grammar and section progress, the answers given, the due load ahead,
 * retention of mature items and the problem items. Written over the view model's
 * loadStatsScreen / statsData / selectStatsHorizon; nothing in the first commit draws them.
 */
@Composable
fun StatsDialog(vm: QuizViewModel, onDismiss: () -> Unit) {
    // All the card, header and text colours below come from this one palette value.
    val pal = mockPalette()
    // Keyed on `Unit`, so the effect runs once each time the dialog enters composition, not on
    // every recomposition; reopening the dialog loads the data again.
    LaunchedEffect(Unit) {
        // The data loader needs a horizon of at least one day; none is chosen on a new install.
        if (vm.statsHorizon < 1) vm.selectStatsHorizon(14) else vm.loadStatsScreen()
    }
    // The close icon calls the `dismiss` lambda that `AnimatedCardDialog` passes in, not
    // `onDismiss` directly.
    AnimatedCardDialog(onDismiss) { dismiss ->
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = pal.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, pal.border),
            modifier = Modifier.fillMaxWidth(0.92f),
        ) {
            Column {
                Row(
                    Modifier.fillMaxWidth().background(pal.accBg)
                        .padding(start = 14.dp, top = 11.dp, end = 8.dp, bottom = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chart icon is decorative, so it has no content description; the title
                    // next to it carries the meaning.
                    Icon(Icons.Outlined.BarChart, null, Modifier.size(20.dp), tint = pal.acc)
                    Spacer(Modifier.width(10.dp))
                    Text(tr("State", "Состояние"), Modifier.weight(1f), color = pal.tp,
                        fontSize = 17.sp, fontWeight = FontWeight.Medium)
                    // Only this 20 dp icon closes the dialog from the header; its description is
                    // the shared `close` text of the current language.
                    Icon(Icons.Filled.Clear, LocalStrings.current.close,
                        Modifier.size(20.dp).clickable(onClick = dismiss), tint = pal.ts)
                }
                // `heightIn(max = 560.dp)` together with `verticalScroll` lets the body grow with
                // its content up to 560 dp and scroll beyond that. Because the padding comes after
                // the scroll modifier, it scrolls with the content.
                Column(
                    modifier = Modifier.heightIn(max = 560.dp)
                        .verticalScroll(rememberScrollState())
                        .padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    // Reading `statsData` into a local `val` lets the null check smart-cast `d`
                    // for `StatsBody`.
                    val d = vm.statsData
                    if (d == null) {
                        // Shown until a load first fills `statsData`.
                        Text("…", color = pal.ts, fontSize = 13.sp)
                    } else {
                        // `vm` is passed along as well, because the horizon chips and the loading
                        // mark read and change view-model state.
                        StatsBody(vm, d)
                    }
                }
            }
        }
    }
}

/** One labelled line of the stats screen. */
@Composable
private fun StatsLine(label: String, value: String) {
    // Every stats row uses this palette: muted colour for the label, primary colour for the value.
    val pal = mockPalette()
    Row(Modifier.fillMaxWidth()) {
        // With weight 1f the label takes all the space left over, so the value keeps its natural
        // width at the right edge and a long label wraps instead.
        Text(label, Modifier.weight(1f), color = pal.ts, fontSize = 13.sp)
        Text(value, color = pal.tp, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun StatsHeading(text: String) {
    // The 6 dp top padding adds to the column's 3 dp spacing, setting each section off from the
    // row above it.
    Text(text, color = mockPalette().acc, fontSize = 13.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(top = 6.dp))
}

@Composable
private fun StatsBody(vm: QuizViewModel, d: StatsData) {
    // `ru` chooses only the texts built in this function (`learnedStarted` and the grammar
    // titles); the other texts go through `tr`.
    val ru = LocalStrings.current.lang == AppLanguage.RU
    // For example, learned 3 and started 5 gives "3 learned · 5 started".
    fun learnedStarted(learned: Int, started: Int) =
        if (ru) "выучено $learned · начато $started" else "$learned learned · $started started"
    StatsHeading(tr("JLPT coverage", "Покрытие JLPT"))
    // One row per coverage entry, in list order; level "N5" with 120 learned of 700 shows "120 /
    // 700".
    for (c in d.coverage) StatsLine(c.level, "${c.learned} / ${c.total}")
    // With zero started items that have no level, the row is left out.
    if (d.noLevelStarted > 0) StatsLine(tr("No level", "Без уровня"), learnedStarted(d.noLevelLearned, d.noLevelStarted))

    StatsHeading(tr("Progress", "Прогресс"))
    StatsLine(tr("Grammar lessons", "Уроки грамматики"),
        tr("${d.grammarLearned} learned · ${d.grammarStarted} studied of ${d.grammarTotal}",
            "выучено ${d.grammarLearned} · изучено ${d.grammarStarted} из ${d.grammarTotal}"))
    StatsLine(tr("Words", "Слова"), tr("${d.marksLearned} learned · ${d.inProgress} in progress",
        "выучено ${d.marksLearned} · в работе ${d.inProgress}"))
    StatsLine(tr("Forms", "Формы"), learnedStarted(d.formsLearned, d.formsStarted))
    StatsLine(tr("Counters", "Счётные"), learnedStarted(d.countersLearned, d.countersStarted))
    StatsLine(tr("Verb pairs", "Пары глаголов"), learnedStarted(d.trLearned, d.trStarted))

    StatsHeading(tr("Answers", "Ответы"))
    // Overall answers: correct ones over those shown.
    StatsLine(tr("Correct of shown", "Верно из показанных"), "${d.retentionCorrect} / ${d.retentionShown}")
    // One row per section of mature items, with correct answers over answers given.
    for (r in d.matureRetention) StatsLine(tr("Mature, ${r.section}", "Зрелые, ${r.section}"), "${r.ok} / ${r.n}")

    StatsHeading(tr("Due ahead", "Нагрузка вперёд"))
    // A chip is selected only when `statsHorizon` equals its value, so a horizon other than 7, 14
    // or 30 leaves all three unselected.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (h in STATS_HORIZONS) {
            // Tapping the chip that is already selected still calls `selectStatsHorizon`.
            FilterChip(
                selected = vm.statsHorizon == h,
                onClick = { vm.selectStatsHorizon(h) },
                label = { Text(tr("$h days", "$h дн."), fontSize = 12.sp) },
            )
        }
    }
    // `dueToday` holds one count per column; the row shows their total.
    StatsLine(tr("Today", "Сегодня"), "${d.dueToday.sum()}")
    // Columns of a day's load: lexicon, other words, grammar, counters, transitivity.
    StatsLine(tr("Next ${d.load.size} days", "Следующие ${d.load.size} дн."), "${d.load.sumOf { it.sum() }}")
    // `withIndex` comes before `filter`, so each row keeps its real day offset. Only the first
    // seven days with any load are listed. For example, day sums [0, 4, 0, 2] give "day +1 4" and
    // "day +3 2".
    d.load.withIndex().filter { it.value.sum() > 0 }.take(7).forEach { (day, cols) ->
        StatsLine(if (day == 0) tr("day 0", "день 0") else tr("day +$day", "день +$day"), "${cols.sum()}")
    }

    // The whole section, heading included, is hidden when there are no problem items.
    if (d.problems.isNotEmpty()) {
        StatsHeading(tr("Problem items", "Проблемные"))
        for (p in d.problems) {
            // A grammar item's key is looked up as a section id and shown with that section's
            // title in the current language. If no section matches, the key itself is shown, and
            // non-grammar items always show their key.
            val name = if (p.isGrammar) GRAMMAR_SECTIONS.find { it.id == p.key }
                ?.let { if (ru) it.titleRu else it.titleEn } ?: p.key else p.key
            StatsLine(name, "${p.correct} / ${p.shown}")
        }
    }
    // While `statsLoading` is set, the rows above still show the previous snapshot, with this
    // small mark below them.
    if (vm.statsLoading) Text("…", color = mockPalette().ts, fontSize = 12.sp)
}
