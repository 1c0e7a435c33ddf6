/*
 * Renders the mixed quiz: a header row showing the current section with its due count and a
 * dropdown for choosing which sections take part, followed by the quiz screen for the section in
 * vm.mixedCurrent. The view model owns all quiz state, and this composable only reads its flags
 * and calls pickMixedSection, ensureMixedQuestion and toggleMixedSection. A LaunchedEffect watches
 * the current section, its answered flag and the stats review epoch, so that once an answer is
 * cleared the next question comes from a freshly picked section.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MixedQuizContent(vm: QuizViewModel, onNavigateTab: (Int) -> Unit) {
    val pal = mockPalette()
    val theme = LocalAppTheme.current
    var sectionMenuOpen by remember { mutableStateOf(false) }

    // Показывает ли текущий под-тест результат
    val answered = when (vm.mixedCurrent) {
        0 -> vm.isChecked
        // Grammar counts as answered on a successful grade or once the sample answer is revealed,
        // and any other grade result leaves it unanswered.
        1 -> vm.grammarPracticeResult is AuthService.GradeResult.Ok || vm.grammarPracticeSampleRevealed
        2 -> vm.lexChecked
        3 -> vm.counterChecked
        // Section codes run 0, 1, 2, 3, 5 with no 4, and any other value, 4 included, falls back
        // to isChecked, matching the conjugation screen chosen by the else branch below.
        5 -> vm.trChecked
        else -> vm.isChecked
    }
    // После ответа переключаемся на следующую секцию; новая эпоха статистики сбрасывает ожидающее переключение.
    var pendingCategorySwitch by remember(vm.statsReviewEpoch) { mutableStateOf(false) }
    // Starts one behind a nonzero epoch so the first effect run only records it: with epoch 3 this
    // starts at 2, and the run sets it to 3 and clears the pending flag without calling
    // ensureMixedQuestion. With epoch 0 it starts equal, so the first run goes straight to the
    // answer checks.
    var handledStatsReviewEpoch by remember { mutableStateOf(if (vm.statsReviewEpoch == 0) 0 else vm.statsReviewEpoch - 1) }
    // Trace: answering sets answered to true and marks a switch as pending, and when answered
    // drops back to false the next run uses up the flag and picks a new section instead of
    // ensuring a question. The branch order matters, because an epoch change is checked before
    // both, so a new review epoch cancels a pending switch.
    LaunchedEffect(vm.mixedCurrent, answered, vm.statsReviewEpoch) {
        if (handledStatsReviewEpoch != vm.statsReviewEpoch) {
            handledStatsReviewEpoch = vm.statsReviewEpoch
            pendingCategorySwitch = false
        } else if (answered) {
            pendingCategorySwitch = true
        } else if (pendingCategorySwitch) {
            pendingCategorySwitch = false
            vm.pickMixedSection()
        } else {
            vm.ensureMixedQuestion()
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Информация о текущей секции + меню со списком типов
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            val col = quizSectionColor(theme, vm.mixedCurrent)
            val label = when (vm.mixedCurrent) {
                0 -> tr("Verb and adjective forms", "Форма глаголов и прилагательных")
                1 -> tr("Grammar constructions", "Грамматические конструкции")
                2 -> tr("Word meanings, three directions", "Значение слов, три направления")
                3 -> tr("How things are counted", "Чем что считают")
                5 -> tr("Verb pairs 自 ↔ 他", "Пары глаголов 自 ↔ 他")
                else -> ""
            }
            // The bounds check shows 0 instead of throwing when the section code has no entry in
            // dueCounts.
            val dueCount = if (vm.mixedCurrent in vm.dueCounts.indices) vm.dueCounts[vm.mixedCurrent] else 0
            StyleEMixedCategoryLabel(
                vm.mixedCurrent,
                col,
                Modifier
                    .weight(1f)
                    .height(30.dp),
                label,
                dueCount,
            )
            Box {
                FilterChip(
                    selected = false, onClick = { sectionMenuOpen = true },
                    label = { Text("▾") }, modifier = Modifier.height(30.dp), shape = RoundedCornerShape(8.dp),
                )
                DropdownMenu(
                    expanded = sectionMenuOpen, onDismissRequest = { sectionMenuOpen = false },
                    shape = RoundedCornerShape(8.dp), containerColor = pal.card, tonalElevation = 0.dp,
                    border = BorderStroke(1.dp, pal.border),
                ) {
                    Text(tr("In the mixed test", "Участвуют в общем тесте"), fontSize = 11.sp, color = pal.ts,
                        modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 7.dp, bottom = 3.dp))
                    // Uses the same five codes as the label and screen switches, and a click
                    // toggles membership in mixedSections but leaves the menu open, so several
                    // sections can be changed in one visit.
                    listOf(0, 1, 2, 3, 5).forEach { sec ->
                        val on = vm.mixedSections.contains(sec)
                        DropdownMenuItem(
                            text = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    MiniCheck(on); Spacer(Modifier.width(9.dp))
                                    Text(quizSectionGlyph(sec), fontSize = 14.sp, color = quizSectionColor(theme, sec))
                                    Spacer(Modifier.width(7.dp))
                                    Text(quizSectionName(sec), fontSize = 13.sp, color = pal.tp)
                                }
                            },
                            onClick = { vm.toggleMixedSection(sec) },
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp),
                            modifier = Modifier.height(34.dp)
                        )
                    }
                }
            }
        }
        // Only this content area changes with the section, while the header row above stays in
        // place.
        when (vm.mixedCurrent) {
            1 -> GrammarPracticeSection(vm, onNavigateTab, true)
            2 -> LexiconQuizContent(vm, true)
            3 -> CounterQuizContent(vm, true)
            5 -> TransitivityQuizContent(vm, true)
            else -> ConjugationQuizContent(vm, true)
        }
    }
}
