package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextStyle

@Composable
private fun BoxWithConstraintsScope.trPairTableContent(
    question: QuizViewModel.TransitivityQuestion,
    density: Density,
    ruFrame: Boolean,
    modifier: Modifier,
    model: QuizViewModel,
) {
    // Width left for a word in one of the two columns, after padding and play slots.
    val availWord = (maxWidth / 2f - TRT_COL_PAD * 2f - TRT_PLAY_SLOT * 2f)
    // The floor of 1 avoids dividing by zero when both words are empty.
    val longestWordLen = maxOf(
        question.viWord.length,
        question.vtWord.length,
        1,
    )
    // Font size comes from the widest word's share of the column. Dividing by fontScale keeps the
    // text inside the column after the system's font scaling is applied. For example, with
    // maxWidth 360dp: 180 - 8 - 44 = 128dp, and a 4-character word gives 32, which is capped at
    // 20sp.
    val rawFont = availWord.value / longestWordLen / density.fontScale
    // The 11sp floor can still overflow the column for very long words.
    val kanaFont = (rawFont.coerceAtLeast(11f)).coerceAtMost(20f).sp
    val meaningFont =
        if (maxOf((if (ruFrame) question.vi.ru else question.vi.en).length, (if (ruFrame) question.vt.ru else question.vt.en).length) > 24) 11.sp else 12.sp
    val intransLabel = tr("Intransitive", "Непереходный")
    val transLabel = tr("Transitive", "Переходный")
    // The caller's modifier goes only on the transitive column and the sections.
    val pairModifier = modifier

    Column(Modifier.fillMaxWidth()) {
        // --- Intransitive  /  Transitive ---
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Both columns use the same kana size, so the pair lines up visually.
            TrPairColumn(
                model = model,
                role = "自",
                roleName = intransLabel,
                word = question.viWord,
                reading = question.viReading,
                gloss = if (ruFrame) question.vi.ru else question.vi.en,
                wordSize = kanaFont,
                glossSize = meaningFont,
                answer = !question.askVt,
                modifier = Modifier.weight(1f),
            )
            TrPairColumn(
                model = model,
                role = "他",
                roleName = transLabel,
                word = question.vtWord,
                reading = question.vtReading,
                gloss = if (ruFrame) question.vt.ru else question.vt.en,
                wordSize = kanaFont,
                glossSize = meaningFont,
                answer = question.askVt,
                modifier = Modifier
                    .weight(1f)
                    .then(pairModifier),
            )
        }

        TrPairSection(tr("Particle required", "Требуется частица"), "~が", "~を", pairModifier)

        // With no endings available, the section says the stem changes and shows no endings.
        val tails = model.trSideTails()
        if (tails != null) {
            TrPairSection(
                tr("Plain form ending in", "Словарная форма на"),
                tails.first,
                tails.second,
                pairModifier,
            )
        } else {
            TrPairSection(tr("The stem changes", "Основа меняется"), null, null, pairModifier)
        }
    }
}

/**
 * Fixed slot height for the role label row.
 */
private val TRT_LABEL_H = 14.dp

/**
 * Shows a small grey title line and, when both values are given, a row with
 * the two values side by side. The [modifier] is applied to the second value.
 */
@Composable
private fun TrPairSection(
    block: String,
    subject: String?,
    object_: String?,
    modifier: Modifier,
) {
    // Title line: small grey centered text.
    Text(
        text = block,
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
        lineHeight = 11.sp,
        maxLines = 1
    )
    // Without both values only the title is shown.
    if (subject == null || object_ == null) return

    // Reached only when both values are present, so the section is taller only in that case.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each value gets an equal share of the width; only the second one
        // receives the caller's modifier.
        listOf(
            subject to Modifier,
            object_ to modifier,
        ).forEach { (char, pad) ->
            Text(
                text = char,
                modifier = Modifier.weight(1f).then(pad),
                color = LocalContentColor.current,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                maxLines = 1
            )
        }
    }
}

/**
 * Fixed-height row showing the role and its name ("role · name").
 */
@Composable
private fun TrRoleLabel(
    subjectRole: String,
    objectRole: String?,
    modifier: Modifier = Modifier,
) {
    // The role is tinted with its role color (dimmed); the name uses the
    // muted surface color.
    val mutedCh = MaterialTheme.colorScheme.onSurfaceVariant
    // Unbounded wrap lets each label measure at its full natural height even when that exceeds the
    // 14.dp row, so the glyphs overflow centered instead of being clipped or squeezed.
    val labelSlot = Modifier.wrapContentHeight(unbounded = true)
    // The fixed height keeps the label rows the same size whatever the text measures, so
    // neighbouring content doesn't shift.
    Row(
        modifier = modifier.height(TRT_LABEL_H),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The explicit fontSize and fontWeight take precedence over the same fields in the merged
        // badge style; the other badge settings still apply.
        Text(
            text = subjectRole,
            modifier = labelSlot,
            color = trRoleColor(subjectRole).copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
        Text(
            text = " · $objectRole",
            modifier = labelSlot,
            color = mutedCh,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}

/**
 * The word row has a fixed height, so role labels and glosses stay level across columns even when
 * wordSize differs.
 */
private val TRT_WORD_H: Dp = 26.dp

private val TRT_GAP_WORD: Dp = 2.dp

/**
 * Used for both the leading spacer and the trailing speaker box, so the word stays centred in its
 * column.
 */
private val TRT_PLAY_SLOT: Dp = 22.dp

private val TRT_COL_PAD: Dp = 4.dp

/**
 * Draws one member of a transitivity pair: role label, clickable word, optional reading and gloss.
 */
@Composable
private fun TrPairColumn(
    model: QuizViewModel,
    role: String,
    roleName: String,
    word: String,
    reading: String,
    gloss: String,
    wordSize: TextUnit,
    glossSize: TextUnit,
    answer: Boolean, // true 이면 정답 쌍: 글씨 bold + 판정색
    modifier: Modifier,
) {
    // 건너뛴 경우엔 판정 없음(null)으로 색을 고른다
    val correct = model.trCorrect
    val verdictColor = quizResultTextColor(if (model.trSkipped) null else correct)
    val colors = MaterialTheme.colorScheme
    val contentColor = LocalContentColor.current

    Column(
        modifier = modifier.padding(horizontal = TRT_COL_PAD),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // 역할 라벨
        TrRoleLabel(role, roleName)
        Spacer(Modifier.height(TRT_GAP_WORD))
        val wordRowH = TRT_WORD_H
        Row(
            modifier = Modifier.height(wordRowH),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 오른쪽 스피커 칸과 같은 폭의 빈 칸
            Spacer(Modifier.width(TRT_PLAY_SLOT))
            // 정답 쌍은 판정색, 그 외는 중립색
            val weight = if (answer) FontWeight.Bold else FontWeight.Medium
            val wordColorFinal = if (answer) verdictColor else contentColor
            val wordStyleFinal = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
            val colLinkColor = if (answer) verdictColor else colors.onSurfaceVariant
            // model/word/reading 이 바뀔 때만 클릭 람다를 새로 만든다
            val crossAxisAlignment = remember(model, word, reading) {
                {
                    model.openTrVerb(word, reading)
                }
            }
            // weight(1f, fill = false) lets the word shrink into the space left between the two
            // fixed slots instead of pushing the speaker box out; with maxLines = 1 a long word is
            // cut.
            val trPairColumnClickModifier = Modifier.weight(1f, fill = false)
            val trPairColumnClick = trPairColumnClickModifier.quizAnswerLink(colLinkColor, crossAxisAlignment)
            Text(
                word, modifier = trPairColumnClick, color = wordColorFinal, fontSize = wordSize,
                fontWeight = weight, maxLines = 1, style = wordStyleFinal,
            )
            // 스피커 칸: TTS 를 쓸 수 있고 읽기가 있을 때만 버튼을 둔다
            Box(
                modifier = Modifier.width(TRT_PLAY_SLOT).padding(start = 4.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The box keeps its TRT_PLAY_SLOT width even when no button is shown, so the word
                // stays in the same place with or without TTS.
                if (JapaneseTts.available && reading.isNotBlank()) {
                    SpeakButton(reading, LocalMenuStyle.current.accent, 18.dp)
                }
            }
        }
        // 읽기: 비어 있지 않고 단어와 다를 때만 표시
        if (reading.isNotBlank() && reading != word) {
            Text(
                reading,
                color = colors.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 13.sp,
                maxLines = 1,
            )
        }
        // gloss 는 오버플로 시 … 으로 잘림(최대 3줄), 정답 쌍은 판정색
        val glossColorFinal = if (answer) verdictColor else contentColor
        // Line height is glossSize plus 1sp, e.g. 14sp gives 15sp, so three lines stay compact.
        Text(
            gloss,
            color = glossColorFinal,
            fontSize = glossSize,
            textAlign = TextAlign.Center,
            lineHeight = (glossSize.value + 1f).sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
    }
}

/**
 * Both side slots keep this fixed width even when empty, so the word stays centred whether or not
 * a badge or speaker shows.
 */
private val TRQ_SIDE_SLOT = 30.dp

// Small downward nudge so the side slots line up with the centred word.
private val TRQ_SIDE_DROP = 1.dp

/** Quiz-screen word row: a role badge on the left and a speaker button on the
 *  right of a centred word (the word can span / wrap across several lines). */
@Composable
private fun TrWordRow(
        role: String,
        speech: String,
        tint: Color,
        modifier: Modifier = Modifier,
        content: @Composable RowScope.() -> Unit
) {
    Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
    ) {
        // CenterEnd pushes the badge against the word rather than the row edge.
        Box(
                modifier =
                        Modifier.width(TRQ_SIDE_SLOT)
                                .offset(y = TRQ_SIDE_DROP),
                contentAlignment = Alignment.CenterEnd
        ) {
            if (role.isNotEmpty())
                    Text(
                            role,
                            color = trRoleColor(role).copy(alpha = 0.5f),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
                    )
        }
        Spacer(Modifier.width(6.dp))
        // fill = false lets a long word take the width left after both slots and wrap there, while
        // a short word keeps its own width so the centred arrangement still centres it.
        Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
        ) { content() }
        Spacer(Modifier.width(6.dp))
        // The slot stays reserved when TTS is unavailable or speech is blank, keeping the word
        // centred.
        Box(
                modifier =
                        Modifier.width(TRQ_SIDE_SLOT)
                                .offset(y = TRQ_SIDE_DROP),
                contentAlignment = Alignment.CenterStart
        ) { if (JapaneseTts.available && speech.isNotBlank()) SpeakButton(speech, tint, 22.dp) }
    }
}

// ── Основной Composable ───────────────────────────────────────────────────────

@Composable
fun TransitivityQuizContent(
    vm: QuizViewModel,
    compact: Boolean = false
) {
    val strings    = LocalStrings.current
    val isRu       = strings.lang == AppLanguage.RU
    val theme      = LocalAppTheme.current
    val dp         = dictPalette(theme)
    val green      = if (theme == AppTheme.DARK)
        Color(0xFF66BB6A) else Color(0xFF2E7D32)
    val red        = if (theme == AppTheme.DARK)
        Color(0xFFE0796F) else Color(0xFFC62828)

    val verbs = vm.allVerbs
    LaunchedEffect(verbs) {
        // Runs again whenever the verb list changes, but only fills an empty slot, so a question
        // already on screen is not replaced.
        if (vm.trQuestion == null) vm.loadNextTrQuestion()
    }

    // A plain one-slot array rather than state: a callee can store layout coordinates in it
    // without causing recomposition.
    val hipt = remember { arrayOfNulls<LayoutCoordinates>(1) }
    // The state holder itself is passed on, so the callee can both read and update the width.
    var desktopBoxW = remember { mutableStateOf(-1f) }

    MaterialTheme(colorScheme = dp?.cardScheme ?: MaterialTheme.colorScheme) {
    Column(
        Modifier.fillMaxSize()
            .padding(start = 16.dp, top = if (compact) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp)
    ) {
        if (!compact) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Уровень — тот же StyleELevelGroup
                val allLevels = listOf("N5","N4","N3","N2","N1")
                StyleELevelGroup(
                    levels        = allLevels,
                    selected      = vm.trLevels,
                    modifier      = Modifier.weight(1f),
                    onToggle      = remember(vm) { { level -> vm.toggleTrLevel(level) } }
                )
            }
        }
        // Отступ перед карточкой
        Spacer(Modifier.height(5.dp))

        // Takes the height left after the level row and spacer; the scope is passed on for its
        // constraints.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
            transitivityBoxContent(vm, dp, green, red, compact, hipt, isRu, desktopBoxW, this)
        }
    }
    }
}

// Skip action used by TransitivityQuizContent: asks the view model to skip
// the current transitivity question.
internal fun skipTrQuestionAction(model: QuizViewModel): () -> Unit = {
    model.skipTrQuestion()
}

// Upward nudge applied to the reading line, and to the gloss below it when a
// reading is shown.
private val TRQ_READING_LIFT = (-3f).dp

// Body of the transitivity quiz card: the source prompt, the answer table once
// checked, and the dispute flag.
@Composable
private fun ColumnScope.TrCardBody(
    coordinates: Array<LayoutCoordinates?>,
    model: QuizViewModel,
    question: QuizViewModel.TransitivityQuestion?,
    z: Boolean,
    pairFraction: MutableState<Float>,
) {
    // Records the card's layout coordinates.
    val cardCapture = remember(coordinates) {
        { coords: LayoutCoordinates -> captureTrCoordinates(coordinates, coords) }
    }
    // The card's coordinates go into the shared array. The lambda is remembered per array, so the
    // same instance is passed on each recomposition.
    Box(Modifier.fillMaxSize().onGloballyPositioned(cardCapture)) {
        // This is drawn first, so it stays behind the dots, the prompt and the table.
        QuizCardSakura(model.trChecked)
        // The mark dots sit outside the dispute fade, so they hold full
        // strength.
        if (question != null && model.srsEnabled) {
            MarkDots(
                model.trMarks,
                3,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = CTR_MARKS_TOP, end = CTR_MARKS_END)
                    .quizCornerHalo(),
            )
        }
        Column(
            Modifier
                .fillMaxSize()
                .disputeFlagFade(model.trChecked)
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
            // Centre the stack in the FULL card: the dispute flag floats over
            // the bottom instead of holding a reserved strip.
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The flex region holding the source word, centred.
            Column(
                Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The ellipsis covers loading and an empty verb list. The message shows only when
                // verbs exist but no pair was produced.
                if (question == null) {
                    EmptyState(
                        if (model.trLoading || model.allVerbs.isEmpty()) "…"
                        else tr("No verb pairs found in the dictionary.",
                            "Пар глаголов в словаре не нашлось."),
                    )
                } else if (!model.trChecked) {
                    // Smaller font for headwords longer than four characters.
                    val sp = if (question.srcWord.length > 4) 28.sp else 34.sp
                    // Only the role "自" is labelled intransitive. Any other role, including an
                    // unexpected one, shows as transitive.
                    TrRoleLabel(
                        question.srcRole,
                        if (question.srcRole == "自") tr("Intransitive", "Непереходный")
                        else tr("Transitive", "Переходный"),
                        Modifier.padding(bottom = 1.dp),
                    )
                    val wordSpeech = model.trSourceSpeech()
                    val tableStyle = LocalMenuStyle.current
                    // Records the word row's coordinates along with the pair fraction.
                    val wordCapture = remember(coordinates) {
                        { coords: LayoutCoordinates ->
                            updateTrCenter(coordinates, pairFraction, coords)
                        }
                    }
                    // Laying out the word row writes its coordinates and pairFraction. Once
                    // checked, this row is no longer composed, so TrPairTable reads the value from
                    // the last unchecked layout.
                    TrWordRow("", wordSpeech, tableStyle.accent, Modifier.onGloballyPositioned(wordCapture)) {
                        trWordText(question, sp)
                    }
                    // The same condition is repeated in the gloss offset below. Change both
                    // together, or the gloss and reading will drift apart.
                    if (question.srcReading.isNotBlank() &&
                        question.srcReading != question.srcWord
                    ) {
                        // The reading is shown only when it differs from the word.
                        Text(
                            question.srcReading,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp,
                            lineHeight = 17.sp,
                            maxLines = 1,
                            modifier = Modifier.offset(y = TRQ_READING_LIFT),
                        )
                    }
                    Text(
                        question.srcGloss(z),
                        fontSize = 13.sp, lineHeight = 16.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 1.dp)
                            // Follows the reading's lift when a reading is shown.
                            .offset(y = if (question.srcReading.isNotBlank() && question.srcReading != question.srcWord) TRQ_READING_LIFT else 0.dp),
                    )
                }
            }
            // The inline dispute surface appears only before checking. After that, QuizDisputeFlag
            // at the bottom end takes its place.
            if (question != null && !model.trChecked) {
                Spacer(Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.07f),
                ) { trTaskText(model, z) }
                // A trailing spacer pushes the centred stack upward by QUIZ_PROMPT_LIFT.
                Spacer(Modifier.height(QUIZ_PROMPT_LIFT))
            }
        }
        // The table comes after the Column in the Box, so it draws on top of the whole card. It
        // sits outside the dispute fade.
        if (question != null && model.trChecked) {
            TrPairTable(model, question, z, pairFraction.value, Modifier.fillMaxSize())
        }
        if (model.trChecked) {
            QuizDisputeFlag(
                model, 5,
                Modifier.align(Alignment.BottomEnd),
            )
        }
    }
}

// Helper callbacks of the transitivity quiz screen: they capture layout positions,
// build the word, task and action texts, and apply model changes.

    /** Запоминает переданные [LayoutCoordinates] контейнера. */
    private fun captureTrCoordinates(
        parentCoordinates: Array<LayoutCoordinates?>,
        layoutCoordinates: LayoutCoordinates
    ) {
        // The one-slot array is a mutable holder, so each new layout pass replaces the container
        // that later center updates measure against.
        parentCoordinates[0] = layoutCoordinates
    }

    /** Вычисляет вертикальный центр элемента [child] в координатах сохранённого контейнера. */
    private fun updateTrCenter(
        parentCoordinates: Array<LayoutCoordinates?>,
        state: MutableState<Float>,
        child: LayoutCoordinates
    ) {
        val parent = parentCoordinates[0]
        // Skips the update until a container has been captured and while either node is detached,
        // so the state keeps its last value.
        if (parent != null && parent.isAttached && child.isAttached) {
            setTrCenterX(
                state,
                parent.localPositionOf(child, Offset.Zero).y + child.size.height / 2f
            )
        }
    }

    /** Отрисовывает `srcWord` вопроса одной строкой. */
    @Composable
    private fun RowScope.trWordText(question: QuizViewModel.TransitivityQuestion, fontSize: TextUnit) {
        Text(
            text = question.srcWord,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }

    /** Текст задания. */
    @Composable
    private fun trTaskText(model: QuizViewModel, variant: Boolean) {
        val text: String = model.trTask(variant)
        val modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp)
        val alpha = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
        Text(
            text = text,
            modifier = modifier,
            color = alpha,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }

    /** Изменение ответа: применяется, только пока ответ не проверен. */
    private fun onTrAnswerChange(
        model: QuizViewModel,
        answer: String
    ) {
        // Edits after the check are dropped, so the answer on screen stays the one that was
        // graded.
        if (!model.trChecked) {
            model.trAnswer = answer
        }
    }

    /** Запускает проверку, только если ещё не проверено. */
    private fun checkTrAnswerIfUnchecked(model: QuizViewModel) {
        if (!model.trChecked) model.checkTrAnswer()
    }

    /**
     * Обработчик тапа по кнопке действия.
     *
     * • Если уже проверили (trChecked) → следующий вопрос.
     * • В режиме подтверждения пропуска → тап передаётся в [SkipConfirm].
     * • Если задан прямой пропуск → следующий вопрос без проверки.
     * • Во всех остальных случаях → проверяем ввод.
     */
    private fun trActionTap(
        model: QuizViewModel,
        skipConfirmMode: Boolean,
        confirm: SkipConfirm,
        skipDirectly: Boolean
    ) {
        // The checked state is tested first, so after a check the tap always advances, even in
        // skip-confirm mode.
        if (model.trChecked) {
            model.loadNextTrQuestion()
        } else if (skipConfirmMode) {
            confirm.tap()
        } else if (skipDirectly) {
            model.loadNextTrQuestion()
        } else {
            model.checkTrAnswer()
        }
    }

    /** Текст кнопки: «›» после проверки, «Проверить» до неё (или метка пропуска при подтверждении). */
    @Composable
    private fun RowScope.trActionLabel(
        model: QuizViewModel,
        skipConfirmMode: Boolean,
        confirm: SkipConfirm
    ) {
        val label: String = if (model.trChecked) {
            "›"
        } else if (skipConfirmMode) {
            confirm.label(tr("Skip", "Пропустить"))
        } else {
            tr("Check", "Проверить")
        }
        // The lone chevron uses 30 sp, and the offset lifts it 2 dp; text labels use 14 sp with
        // the badge style.
        val sp = (if (model.trChecked) 30 else 14).sp
        val bold = FontWeight.Bold
        val style: TextStyle = if (model.trChecked) {
            LocalTextStyle.current
        } else {
            LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        }
        Text(
            text = label,
            modifier = if (model.trChecked) Modifier.offset(y = (-2).dp) else Modifier,
            fontSize = sp,
            fontWeight = bold,
            maxLines = 1,
            style = style
        )
    }

    private fun clearTrTestLog(
        model: QuizViewModel,
        index: Int?
    ) {
        model.clearTestLog(index)
    }

    private fun resetTrScores(
        resetAll: Boolean,
        model: QuizViewModel
    ) {
        // Either resets every score or only the transitivity score, never both calls.
        if (resetAll) model.resetAllScores() else model.resetTrScore()
    }

// ── Written from their callers above (declared nowhere in the first commit) ──────────────────

/** Tint of a role glyph: 自 (intransitive) and 他 (transitive) each keep their own colour. */
private fun trRoleColor(role: String): Color =
    if (role == "自") Color(0xFF00897B) else Color(0xFFD84315)

/** Stores the word row's vertical centre, measured in the card by [updateTrCenter]. */
private fun setTrCenterX(state: MutableState<Float>, center: Float) {
    state.value = center
}

/**
 * The answer table of a checked card: both verbs of the pair, the particles and the endings. Its
 * word row sits where the source word stood ([wordCenter], px from the card's top, as the last
 * unchecked layout measured it), so the word does not jump when the table replaces it.
 */
@Composable
private fun TrPairTable(
    model: QuizViewModel,
    question: QuizViewModel.TransitivityQuestion,
    ru: Boolean,
    wordCenter: Float,
    modifier: Modifier,
) {
    val density = LocalDensity.current
    val top = with(density) { wordCenter.toDp() } - TRT_LABEL_H - TRT_GAP_WORD - TRT_WORD_H / 2
    BoxWithConstraints(modifier.padding(start = 8.dp, end = 8.dp, top = top.coerceAtLeast(8.dp))) {
        trPairTableContent(question, density, ru, Modifier, model)
    }
}

/**
 * The quiz area under the level row: the card (its tint and border tell the verdict, or an armed
 * skip), the answer row with Check / Skip / ›, and the history with its score. [compact] is the
 * mixed test's view, with the shared history and score.
 */
@Composable
private fun transitivityBoxContent(
    model: QuizViewModel,
    palette: DictPalette?,
    green: Color,
    red: Color,
    compact: Boolean,
    coordinates: Array<LayoutCoordinates?>,
    ru: Boolean,
    pairFraction: MutableState<Float>,
    scope: BoxWithConstraintsScope,
) {
    val q = model.trQuestion
    val confirm = rememberSkipConfirm(onSkip = skipTrQuestionAction(model))
    // The card takes a share of the area; the table of a checked pair needs more than a prompt.
    val cardHeight = (scope.maxHeight * 0.42f).coerceIn(176.dp, 240.dp)
    Column(Modifier.fillMaxSize()) {
        val base = palette?.cardBg ?: MaterialTheme.colorScheme.primaryContainer
        val verdict = when {
            !model.trChecked -> null
            model.trSkipped -> SKIP_COLOR
            model.trCorrect -> green
            else -> red
        }
        Card(
            modifier = Modifier.fillMaxWidth().height(cardHeight),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = verdict?.let { lerp(base, it, 0.12f) } ?: base,
                contentColor = palette?.cardText ?: MaterialTheme.colorScheme.onSurface,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = if (palette == null) 4.dp else 0.dp),
            border = when {
                confirm.armed && !model.trChecked -> BorderStroke(2.dp, SKIP_COLOR)
                verdict != null -> BorderStroke(2.dp, verdict)
                else -> palette?.let { BorderStroke(1.dp, it.cardBorder) }
            },
        ) {
            TrCardBody(coordinates, model, q, ru, pairFraction)
        }
        Spacer(Modifier.height(5.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            val focus = rememberAnswerAutoFocus(
                model.trChecked,
                !model.trChecked && q != null && model.autoFocusReady && !model.quizHw.visible,
            )
            QuizAnswerField(
                value = model.trAnswer,
                onValueChange = { onTrAnswerChange(model, it) },
                placeholder = "漢字・かな・romaji",
                modifier = Modifier.weight(1f).focusRequester(focus).blockTabSwipe(model),
                enabled = !model.trChecked && q != null,
                onDone = { checkTrAnswerIfUnchecked(model) },
                vm = model,
            )
            // A blank answer to a question arms the two-tap skip; with no question the tap loads one.
            val skipConfirmMode = !model.trChecked && model.trAnswer.isBlank() && q != null
            Button(
                onClick = { trActionTap(model, skipConfirmMode, confirm, q == null) },
                modifier = Modifier.width(116.dp).height(56.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LocalMenuStyle.current.accent,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(horizontal = 4.dp),
            ) {
                trActionLabel(model, skipConfirmMode, confirm)
            }
        }
        Spacer(Modifier.height(4.dp))
        TestHistoryHeader(
            score = if (compact) model.allScore else model.trScore,
            total = if (compact) model.allAnswered else model.trTotal,
            onClearHistory = { clearTrTestLog(model, if (compact) null else 5) },
            onResetScore = { resetTrScores(compact, model) },
        )
        Spacer(Modifier.height(1.dp))
        TestHistoryList(model, if (compact) null else 5, null, Modifier.fillMaxWidth().weight(1f))
    }
}
