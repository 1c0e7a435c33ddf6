/*
 * Renders the grammar part of the Test tab: it shows a translation task from QuizViewModel, takes
 * a free-text Japanese answer, and either sends it for grading (signed-in user) or reveals the
 * sample translation (guest). What the main button means is worked out on each recomposition from
 * view-model state: grammarPracticeTask, grammarPracticeSampleRevealed, grammarPracticeResult and
 * grammarPracticeLoading. Once the sample is revealed or the grade is Ok, the button moves on to
 * the next task. Two private helpers build the italic instruction line: one masks part of the
 * focus text until it is tapped, and one labels the reference's style from its ending. Below the
 * card, QuizFeedbackHistory shows feedback for the answered task and the answer history. Before
 * switching tabs through onNavigateTab, the code sets grammarReturnTab and grammarJumpTarget.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.AnnotatedString

/**
 * Маскирует форму в формулировке задания, пока подсказка не раскрыта тапом.
 */
private val JP_FORM_RUN = Regex(
    ""
)
/**
 * Every match of JP_FORM_RUN is replaced by the lambda's result. The caller uses this output only
 * while grammarPracticeHintRevealed is false, so the hint toggle switches between the masked text
 * and the raw focus text.
 */
private fun maskJapaneseForm(s: String): String = s.replace(JP_FORM_RUN) { "" }

/**
 * Стиль эталона referenceJp по его окончанию: true — вежливый, false — простой.
 * Возвращает null, когда стиль однозначно не определить.
 */
private val REF_POLITE_TAIL =
    Regex("(です|ます|ません|ました|ましょう|でした|でしょう|ください|ましたか|ませんか)$")
/**
 * This pattern matches one character at the end of the string. It is tried only after the polite
 * pattern fails, so "食べます" counts as polite even though its final す is in this class, while "食べる"
 * counts as plain.
 */
private val REF_PLAIN_TAIL =
    Regex("[うくぐすつぬぶむるいだたなよ]$")

/**
 * The order of checks decides the result: polite endings are tested before plain ones because ます
 * and です end in characters from the plain class. A string that matches neither pattern, for
 * example one ending in ね, returns null, and the caller then shows no style label.
 */
private fun referenceStyle(referenceJp: String): Boolean? {
    val s = referenceJp.trim().trimEnd(*charArrayOf()).trimEnd(*charArrayOf())
    // An empty reference gives no ending to read, so the style stays undetermined.
    if (s.isEmpty()) return null
    if (REF_POLITE_TAIL.containsMatchIn(s)) return true
    if (s.endsWith("")) return null
    if (REF_PLAIN_TAIL.containsMatchIn(s)) return false
    // None of the endings matched, so neither style label applies.
    return null
}
/**
 * Подсекция «Грамматика» таба Тест: перевод задания на японский; вошедший
 * получает проверку ответа, гость сравнивает ответ с образцом сам.
 */
@Composable
fun GrammarPracticeSection(
    vm: QuizViewModel,
    onNavigateTab: (Int) -> Unit,
    // Компактный вид внутри общего теста: без строки выбора курса,
    // счёт и история — общие для всех категорий.
    compact: Boolean = false
) {
    // pal can be null. Every pal?.x ?: MaterialTheme fallback below keeps colours defined when
    // there is no dictionary palette.
    val pal = dictPalette(LocalAppTheme.current)
    val mock = mockPalette()
    val lang = LocalStrings.current.lang
    // isRu chooses the Russian or English focus text and prompt, and the prompt text stored with a
    // guest attempt.
    val isRu = lang == AppLanguage.RU
    // Фокус с поля ответа снимается при отправке.
    val focusManager = LocalFocusManager.current
    // The order of this list sets the order of the course chips. Each course maps to the key
    // string that is compared with vm.grammarPracticeCourse.
    val courses = listOf(GrammarCourse.GENKI, GrammarCourse.QUARTET)

    // Local expanded flag for the dropdown; every menu item resets it before it acts.
    var worksMenu by remember { mutableStateOf(false) }
    val chipShape = RoundedCornerShape(8.dp)

    // Задание подбирается само при первом показе и при смене режима,
    // изученных уроков или курса.
    val _quizPracticeMode = vm.quizPracticeMode
    // These three values are copied into locals so they can serve as LaunchedEffect keys; a change
    // in any of them restarts the effect.
    val _grammarStudied = vm.grammarStudied
    val _grammarPracticeCourse = vm.grammarPracticeCourse
    // The effect also runs on first composition, so the screen gets a task without any user
    // action.
    LaunchedEffect(_quizPracticeMode, _grammarStudied, _grammarPracticeCourse) {
        // A task is picked only when none is current. Restarting the effect therefore never
        // replaces a task the user is already working on.
        if (vm.grammarPracticeTask == null) vm.pickGrammarPracticeTask(true)
    }

    // Палитра словаря, если она есть; иначе — текущая Material-тема.
    val grammarScheme = pal?.cardScheme ?: MaterialTheme.colorScheme
    // Material components inside this block use grammarScheme instead of the outer theme.
    MaterialTheme(colorScheme = grammarScheme) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = if (compact) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp)
        ) {
            // Переключатель курсов и меню перехода к словарю или теории.
            if (!compact) run {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Index 1 here matches the category passed to QuizDisputeFlag and used for
                    // history filtering outside compact mode.
                    val sectionColor = quizSectionColor(LocalAppTheme.current, 1)
                    courses.forEach { course ->
                        val key = if (course == GrammarCourse.GENKI) "genki" else "quartet"
                        val selected = vm.grammarPracticeCourse == key
                        // The selected chip gets the card background, or the surface colour
                        // without a palette; the other chip is transparent.
                        val bg = if (selected) pal?.cardBg ?: MaterialTheme.colorScheme.surface else Color.Transparent
                        val chipBorder =
                            if (selected) BorderStroke(1.dp, sectionColor) else BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
                        // Both course chips have the same weight, so they split the width that the
                        // spacer and menu chip leave free.
                        Surface(
                            modifier = Modifier
                                .weight(1.8f)
                                .height(30.dp)
                                .clickable { vm.changeGrammarPracticeCourse(key) },
                            shape = chipShape,
                            color = bg,
                            border = chipBorder
                        ) {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = 2.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    course.label,
                                    color = if (selected) sectionColor else pal?.cardText ?: MaterialTheme.colorScheme.onSurface,
                                    fontSize = 11.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    softWrap = false,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                    // Меню: поиск в словаре или в теории текущего урока.
                    Box {
                        // selected is always false, so this chip only works as a button that opens
                        // the menu.
                        FilterChip(
                            selected = false,
                            onClick = { worksMenu = true },
                            label = { Text("🍕") },
                            modifier = Modifier.height(30.dp),
                            shape = chipShape
                        )
                        DropdownMenu(
                            expanded = worksMenu,
                            onDismissRequest = { worksMenu = false },
                            shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                            containerColor = mock.card,
                            tonalElevation = 0.dp,
                            border = BorderStroke(1.dp, mock.border)
                        ) {
                            // Closes the menu, then switches to tab 0.
                            DropdownMenuItem(
                                text = { Text(tr("Search dictionary", "Искать в словаре"), color = mock.tp, fontSize = 13.sp) },
                                onClick = { worksMenu = false; onNavigateTab(0) },
                                modifier = Modifier.height(32.dp),
                                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp)
                            )
                            // grammarReturnTab is set to 1 every time. grammarJumpTarget is set to
                            // the task's lessonId only when a task exists, then tab 2 opens.
                            DropdownMenuItem(
                                text = { Text(tr("Search theory", "Искать в теории"), color = mock.tp, fontSize = 13.sp) },
                                onClick = {
                                    worksMenu = false
                                    vm.grammarReturnTab = 1
                                    vm.grammarPracticeTask?.let { vm.grammarJumpTarget = it.lessonId }
                                    onNavigateTab(2)
                                },
                                modifier = Modifier.height(32.dp),
                                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp)
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(5.dp))

            // These values are read once per composition and used by both the card and the
            // feedback area below.
            val task = vm.grammarPracticeTask
            val revealed = vm.grammarPracticeSampleRevealed
            val gradeResult = vm.grammarPracticeResult
            // An Err grade also counts as answered, so feedback is shown for failed checks. The
            // button still offers Check again, because advance requires Ok.
            val answeredState = revealed || gradeResult != null
            // The feedback state is keyed by task id and answered flag, so it is recreated for
            // each new task.
            val feedbackState = rememberQuizFeedbackState(task?.id, answeredState)

            // The history area below is outside this if, so it still renders when there is no
            // task.
            if (task == null) {
                Text(
                    tr(
                        "No tasks yet – mark some lessons as mastered on this level, or the task pool hasn't downloaded yet (needs internet once).",
                        "Пока нет заданий – отметьте хотя бы один урок этого уровня «Освоено», либо пул заданий ещё не скачался (нужен интернет один раз)."
                    ),
                    color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            } else {
                val skipSec = rememberSkipConfirm(
                    onSkip = { vm.skipGrammarTask() }
                )
                // The armed state only colours the border while the task is unanswered. A leftover
                // armed state after a reveal or grade changes nothing. Otherwise the border is 1
                // dp from the palette, or absent without a palette.
                val armed = skipSec.armed && !revealed && gradeResult == null
                // Карточка задания; взведённый пропуск подсвечивает рамку.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                    color = pal?.cardBg ?: MaterialTheme.colorScheme.surfaceVariant,
                    border = if (armed) BorderStroke(2.dp, SKIP_COLOR) else pal?.let { BorderStroke(1.dp, it.cardBorder) }
                ) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        // Формулировка задания курсивом над вопросом; тап
                        // раскрывает или прячет форму.
                        val focus = task.focusFor(isRu)
                        // The style comes from the plain referenceJp, not the furigana version;
                        // null produces an empty label.
                        val styleLabel = when (referenceStyle(task.referenceJp)) {
                            true -> tr("polite style", "вежливый стиль")
                            false -> tr("plain style", "простой стиль")
                            null -> ""
                        }
                        // The line is shown when either the focus text or the style label has
                        // content.
                        if (focus.isNotBlank() || styleLabel.isNotBlank()) {
                            // When both parts are non-blank they are concatenated; if one is
                            // blank, only the other is shown.
                            val shown = if (vm.grammarPracticeHintRevealed) focus else maskJapaneseForm(focus)
                            val full = if (shown.isBlank()) styleLabel
                            else if (styleLabel.isBlank()) shown else shown + "" + styleLabel
                            JustifiedText(
                                AnnotatedString(full),
                                LocalTextStyle.current.merge(
                                    TextStyle(
                                        color = pal?.groupCurBorder ?: Color(0xFF6A1B9A),
                                        fontSize = 13.sp,
                                        fontStyle = FontStyle.Italic,
                                        lineHeight = 17.sp
                                    )
                                ),
                                Modifier.clickable {
                                    // The flag lives in the view model, so the chosen masking
                                    // lasts across recompositions of this section.
                                    vm.grammarPracticeHintRevealed = !vm.grammarPracticeHintRevealed
                                }
                            )
                            Spacer(Modifier.height(4.dp))
                        }
                        // Текст задания на языке интерфейса.
                        val promptLabel = if (isRu) task.promptRu else task.promptEn
                        JustifiedText(
                            promptLabel,
                            fontSize = 15.sp,
                            color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(10.dp))
                        // Auto-focus is keyed by task.id. It is requested only while the task is
                        // unanswered (Err still allows it), autoFocusReady is set and quizHw is
                        // not visible.
                        val focusReq = rememberAnswerAutoFocus(
                            task.id,
                            !revealed && gradeResult !is AuthService.GradeResult.Ok &&
                                vm.autoFocusReady && !vm.quizHw.visible
                        )
                        // Together with compact, this flag decides which button, if any, appears
                        // in the field's bottom-left corner.
                        val grammarMuted = vm.grammarMutedInMixed
                        val muteHint = tr(
                            "Tap “1h” again – grammar will drop out of the mixed test",
                            "Нажмите «1h» ещё раз – грамматика выпадет из общего теста"
                        )
                        // Убрать грамматику из общего теста можно только повторным тапом.
                        val muteSec = rememberSkipConfirm(
                            hint = muteHint,
                            onSkip = { vm.muteGrammarInMixed() }
                        )
                        // Toast text shown right after unmuting.
                        val unmuteHint = tr(
                            "Grammar is back in the mixed test",
                            "Грамматика вернулась в общий тест"
                        )
                        val toaster = LocalToaster.current
                        val accent = LocalMenuStyle.current.accent
                        // В компактном виде кнопка убирает грамматику из общего
                        // теста, в собственной подсекции — возвращает её туда.
                        val bottomLeftSlot: (@Composable () -> Unit)? =
                                if (compact && !grammarMuted) {
                                    {
                                        // Built only in compact mode with grammar not muted;
                                        // muting goes through muteSec.tap(). For example, compact
                                        // mode with grammar already muted gives a null slot and no
                                        // button.
                                        TextButton(onClick = { muteSec.tap() }) {
                                            Text(muteSec.label(""), color = SKIP_COLOR, fontSize = 14.sp, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1)
                                        }
                                    }
                                } else if (!compact && grammarMuted) {
                                    // Возврат — одним тапом, без подтверждения.
                                    {
                                        // Unmuting happens at once and is confirmed by a toast;
                                        // there is no confirm step.
                                        TextButton(onClick = {
                                            vm.unmuteGrammarInMixed()
                                            toaster(unmuteHint)
                                        }) {
                                            Text("", color = accent, fontSize = 14.sp, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1)
                                        }
                                    }
                                } else null
                        // The Box lets the optional slot sit over the bottom-left corner of the
                        // answer field.
                        Box {
                        // The field has at least three lines and no upper limit. The feedback
                        // chevron appears only once the task counts as answered.
                        QuizAnswerField(
                            value = vm.grammarPracticeAnswer,
                            onValueChange = { vm.grammarPracticeAnswer = it },
                            placeholder = "漢字・かな・romaji",
                            modifier = Modifier.fillMaxWidth().focusRequester(focusReq).blockTabSwipe(vm),
                            minLines = 3,
                            maxLines = Int.MAX_VALUE,
                            vm = vm,
                            checkedAction = if (answeredState) {
                                { QuizFeedbackChevron(feedbackState) }
                            } else null,
                            answerChecked = answeredState
                        )
                        // Nothing is drawn when bottomLeftSlot is null.
                        bottomLeftSlot?.let { Box(Modifier.align(Alignment.BottomStart)) { it() } }
                        }
                        Spacer(Modifier.height(10.dp))
                        run {
                            // Only a reveal or an Ok grade advances; after Err the same button
                            // regrades the current answer.
                            val advance = revealed || gradeResult is AuthService.GradeResult.Ok
                            // A blank answer turns the button into a skip action instead of a
                            // check.
                            val hasAnswer = vm.grammarPracticeAnswer.isNotBlank()
                            // The branches are tried in order. For example, a signed-in user with
                            // an Err result and a non-blank answer falls through to grading again,
                            // and a guest with a blank answer gets the skip action.
                            Button(
                                onClick = {
                                    when {
                                        // Picks a new task; the flags that made this branch active
                                        // are presumably cleared by the view model.
                                        advance -> vm.pickGrammarPracticeTask()
                                        // A blank answer never reaches grading or the guest
                                        // reveal.
                                        !hasAnswer -> skipSec.tap()
                                        !vm.isSignedIn -> {
                                            // Гость: показываем образец и записываем
                                            // попытку без проверки.
                                            focusManager.clearFocus()
                                            // Setting this flag makes answeredState true on the
                                            // next composition. That switches the button to Next
                                            // task and shows the sample in the feedback area.
                                            vm.grammarPracticeSampleRevealed = true
                                            // The guest attempt is stored with the prompt in the
                                            // interface language and null in the result position,
                                            // since nothing was graded.
                                            vm.recordGrammarAttempt(
                                                task,
                                                if (isRu) task.promptRu else task.promptEn,
                                                vm.grammarPracticeAnswer,
                                                null,
                                                ""
                                            )
                                        }
                                        else -> {
                                            // Focus is cleared before the grade request.
                                            // grammarPracticeLoading then disables the button,
                                            // which prevents duplicate submissions.
                                            focusManager.clearFocus()
                                            // Вошедший: ответ уходит на проверку.
                                            vm.gradeGrammarPractice(task, vm.grammarPracticeAnswer, isRu)
                                        }
                                    }
                                },
                                // Кнопка неактивна, пока идёт проверка.
                                modifier = Modifier.fillMaxWidth().height(56.dp),
                                enabled = !vm.grammarPracticeLoading,
                                shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                                    containerColor = LocalMenuStyle.current.accent,
                                    contentColor = Color.White,
                                    disabledContainerColor = LocalMenuStyle.current.accent.copy(alpha = 0.38f),
                                    disabledContentColor = Color.White.copy(alpha = 0.7f)
                                )
                            ) {
                                // The label branches follow the onClick order. The extra loading
                                // branch is reached only when the answer is non-blank and the task
                                // has not advanced.
                                Text(
                                    when {
                                        advance -> tr("Next task", "Следующее задание")
                                        !hasAnswer -> skipSec.label(tr("Skip", ""))
                                        vm.grammarPracticeLoading -> tr("Checking...", "Проверяю...")
                                        !vm.isSignedIn -> tr("Compare", "")
                                        else -> tr("Check", "")
                                    },
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
                                )
                            }
                        }
                    }
                }
            }

            // История ответов под карточкой задания.
            val historyAccent = LocalMenuStyle.current.accent
            // Ok results get green or red depending on correct; a null or Err result uses the menu
            // accent.
            val answerColor = when (val r = vm.grammarPracticeResult) {
                is AuthService.GradeResult.Ok ->
                    if (r.correct) Color(0xFF4E9A6B) else Color(0xFFB3492E)
                else -> historyAccent
            }
            // Feedback is visible only with a task that counts as answered. The history slot
            // filters by category 1 only outside compact mode, and uses overall score and clearing
            // in compact mode. It marks the current task id as a skip target only until it is
            // revealed or graded Ok.
            QuizFeedbackHistory(
                visible = task != null && answeredState,
                state = feedbackState,
                accent = answerColor,
                modifier = Modifier.weight(1f),
                feedback = {
                    if (task != null) {
                        // Эталон берётся с фуриганой, если она есть.
                        val refText = if (task.referenceJpFuri.isNotBlank()) task.referenceJpFuri else task.referenceJp
                        // The speech plan is remembered per reference text, so it is rebuilt only
                        // when the reference changes.
                        val refPlan = remember(refText) { buildSpeechPlan(refText) }
                        // This is read on every composition, so the speak control can reflect
                        // whether this text is currently playing.
                        val refSpeaking = JapaneseTts.isSpeaking(refText)
                        Box {
                        // The host supplies onWordTap to the content lambda, which every
                        // TappableJapaneseText below uses. The content area is capped at 360 dp
                        // and scrolls; its fade uses the same condition as the dispute flag.
                        WordMiniCardHost(
                            model = vm,
                            pal = pal,
                            karaoke = karaokeSelectionFor(refPlan, refText),
                        ) { onWordTap ->
                        // Высота ограничена, содержимое прокручивается.
                        Column(
                            Modifier
                                .heightIn(max = 360.dp)
                                .disputeFlagFade(revealed || gradeResult is AuthService.GradeResult.Ok)
                                .verticalScroll(rememberScrollState())
                        ) {
                        // Shared text colour for the explanation and the reference shown on the
                        // correct path.
                        val textColor = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
                        // The else branch covers guests and any signed-in case with a reveal but
                        // no grade result; a signed-in user there gets the skip note.
                        if (vm.isSignedIn && gradeResult != null) {
                            // Ok shows the verdict, explanation and reference. Err shows only an
                            // error line, and the theory link below is hidden for it.
                            when (val result: AuthService.GradeResult = gradeResult) {
                                is AuthService.GradeResult.Ok -> {
                                    // Verdict colours match the ones used for answerColor.
                                    Text(
                                        if (result.correct) tr("Correct", "") else tr("Not quite", ""),
                                        color = Color(if (result.correct) 0xFF4E9A6B else 0xFFB3492E),
                                        fontSize = 15.sp, fontWeight = FontWeight.Bold
                                    )
                                    // A blank explanation adds no text and no spacer.
                                    if (result.explanation.isNotBlank()) {
                                        Spacer(Modifier.height(4.dp))
                                        TappableJapaneseText(
                                            result.explanation, baseSize = 14.sp, color = textColor,
                                            onWordTap = onWordTap,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }
                                    // Образец из урока; под ошибкой — как правильный вариант.
                                    if (task.referenceJp.isNotBlank()) {
                                        // The reference is shown only if referenceJp is non-blank.
                                        // After a wrong answer its label presents it as the
                                        // correct answer.
                                        Spacer(Modifier.height(6.dp))
                                        Text(
                                            if (result.correct) tr("Sample translation:", "Образцовый перевод:") else tr("Correct answer:", "Правильный вариант:"),
                                            color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp
                                        )
                                        TappableJapaneseText(refText, baseSize = 17.sp, color = quizResultTextColor(result.correct), onWordTap = onWordTap, trailing = refSpeakTrailing(refText, refPlan, refSpeaking, historyAccent, 17.sp), modifier = Modifier.fillMaxWidth())
                                    }
                                }
                                is AuthService.GradeResult.Err -> ErrorLine(llmErrorText(result.kind, LlmAction.CHECK, tr("Check", "")))
                            }
                        } else {
                            // The skip note appears only for signed-in users; guests see just the
                            // sample.
                            if (vm.isSignedIn) {
                                Text(
                                    tr("Skipped – one mark off this lesson.", "Пропущено – с урока снята отметка."),
                                    color = SKIP_COLOR, fontSize = 12.sp,
                                    modifier = Modifier.padding(bottom = 6.dp)
                                )
                            }
                            // A guest or a skip always sees the sample label, whatever the grade
                            // state.
                            Text(tr("Sample translation:", "Образцовый перевод:"), color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // Unlike the graded path, this reference is drawn without a
                            // correctness check, and it is drawn even when blank.
                            TappableJapaneseText(refText, baseSize = 15.sp, color = textColor, onWordTap = onWordTap, trailing = refSpeakTrailing(refText, refPlan, refSpeaking, historyAccent, 15.sp), modifier = Modifier.fillMaxWidth())
                            // Guests also get a prompt to sign in for automatic checking.
                            val hintText = if (vm.isSignedIn) {
                                tr("Other correct phrasings are possible too.", "Возможны и другие верные формулировки.")
                            } else {
                                tr("Compare on your own – other correct phrasings exist too. Sign in with Google for automatic checking.", "Сравните сами – возможны и другие верные формулировки. Войдите через Google для автоматической проверки.")
                            }
                            JustifiedText(hintText, fontSize = 12.sp, color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 6.dp))
                        }

                        // Ссылка на теорию урока; вкладка Тест запоминается для возврата.
                        if (gradeResult !is AuthService.GradeResult.Err) {
                            // The theory link shows for Ok results and ungraded reveals, not for
                            // Err.
                            Spacer(Modifier.height(10.dp))
                            Text(
                                tr("Lesson theory →", "Теория урока →"),
                                modifier = Modifier.clickable {
                                    vm.grammarReturnTab = 1 // вернёт в тест, откуда пришли
                                    vm.grammarJumpTarget = task.lessonId
                                    onNavigateTab(2)
                                },
                                color = historyAccent, fontSize = 13.sp, fontWeight = FontWeight.Medium
                            )
                        }
                        }
                        }
                        // Same condition as the fade above, so the flag and the faded content
                        // appear together.
                        if (revealed || gradeResult is AuthService.GradeResult.Ok) {
                            // Category 1 is the same index used for the section colour.
                            QuizDisputeFlag(vm, 1, Modifier.align(Alignment.BottomEnd))
                        }
                        }
                    }
                },
                history = {
                    // В компактном виде история не фильтруется по категории.
                    val historyCategory: Int? = if (compact) null else 1
                    Spacer(Modifier.height(8.dp))
                    // Компактный вид показывает общий счёт всех категорий.
                    TestHistoryHeader(
                        score = if (compact) vm.allScore else vm.grammarScoreShown,
                        total = if (compact) vm.allAnswered else vm.grammarAnsweredShown,
                        onClearHistory = {
                            if (compact) vm.clearTestLog(null) else vm.clearGrammarLog()
                        },
                        onResetScore = {
                            if (compact) vm.resetAllScores() else vm.resetGrammarScore()
                        }
                    )
                    Spacer(Modifier.height(1.dp))
                    val skipTargetId = if (
                        !(vm.grammarPracticeSampleRevealed ||
                            vm.grammarPracticeResult is AuthService.GradeResult.Ok)
                    ) vm.grammarPracticeTask?.id else null
                    TestHistoryList(
                        vm,
                        historyCategory,
                        skipTargetId,
                        Modifier.fillMaxWidth().weight(1f)
                    )
                }
            )

        }
    }
}
