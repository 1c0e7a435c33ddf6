/*
 * Builds the quiz tab: a bar for switching sections, a favorites filter chip with a dialog for
 * choosing a list, themed background images, the answer history with fading edges, a history
 * header with double-tap actions that must be confirmed, and a halo modifier. QuizScreen reads all
 * its state from QuizViewModel and passes model.quizSection to one section content composable.
 * Picking a section calls model.changeQuizSection and then shows that section's hint through the
 * toaster. History rows come from vm.testLogOf(section). A row whose key equals protectKey is
 * masked so the current question's answer stays hidden.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.MutableState
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Крупная иконка-иероглиф раздела.
 * 全 – всё разом, 活 – спряжение, 文 – грамматика,
 * 語 – лексика, 数 – счётные суффиксы, 対 – переходность.
 */
fun quizSectionGlyph(section: Int): String = when (section) {
    // Any value that is not one of these five constants falls to the else branch, including the
    // mixed section, and gets 全.
    QUIZ_SEC_CONJ -> "活"
    QUIZ_SEC_GRAMMAR -> "文"
    QUIZ_SEC_LEX -> "語"
    QUIZ_SEC_COUNTER -> "数"
    QUIZ_SEC_TR -> "対"
    else -> "全"
}

/** Кегль иероглифа раздела. */
internal val QUIZ_SEC_GLYPH_SP = 17.sp

/** Отступ счётчика просроченных у кнопки раздела. */
internal val QUIZ_SEC_DUE_GAP = 1.dp

/** Кегль счётчика просроченных у кнопки раздела. */
internal val QUIZ_SEC_DUE_SP = 8.5.sp

/** Толщина обводки-гало текста истории; 0 – гало выключено. */
private val HIST_TEXT_HALO = 0.dp
/** Радиус гало надписей. */
private val QUIZ_HALO_R = 1.5f.dp

/**
 * With 8 steps the copies are spaced 2π/8 apart, so one lands every 45 degrees around the circle.
 */
private const val QUIZ_HALO_STEPS = 8     // число штампов по кругу
/**
 * Applied with copy(alpha) to the LocalMenuStyle card color inside quizCornerHalo.
 */
private const val QUIZ_HALO_A = 0.9f       // непрозрачность гало

/** Число строк, на которых гаснут края истории. */
private const val HIST_FADE_ROWS = 3

const val QUIZ_RESULT_BG_TINT = 0.12f

/**
 * In the history rows this color marks every outcome that is neither CORRECT nor WRONG: NEAR, ALSO
 * and SKIPPED.
 */
val SKIP_COLOR = Color(0xFFB77A2B)

val QUIZ_BTN_TEXT_DY = -1.dp
val QUIZ_PROMPT_LIFT = 6.dp
val QUIZ_QUESTION_DROP = 6.dp
val QUIZ_RULE_TOP = 10.dp

/** Кегль слова в вопросе: длинные слова мельче. */
fun quizWordFontSize(word: String, base: TextUnit = 44.sp): TextUnit = when {
    // Branches are checked from longest to shortest, so the first match wins: a 10-character word
    // gets 24.sp, an 8-character word 28.sp, a 6-character word 34.sp, and 5 or fewer keep base.
    word.length > 9 -> 24.sp
    word.length > 7 -> 28.sp
    word.length > 5 -> 34.sp
    else -> base
}

/** Подсказка-описание раздела. */
@Composable
fun quizSectionHint(section: Int): String {
    // Each text is passed to tr as an English and a Russian pair. Any unlisted section, including
    // the mixed one, gets the "all mixed" hint.
    return when (section) {
        QUIZ_SEC_CONJ -> tr("Conjugation – forms of verbs and adjectives", "Спряжение – формы глаголов и прилагательных")
        QUIZ_SEC_GRAMMAR -> tr("Grammar – translate a phrase with the construction of the lesson", "Грамматика – перевод фразы конструкцией урока")
        QUIZ_SEC_LEX -> tr("Vocabulary – meanings of words, three directions", "Лексика – значения слов, три направления")
        QUIZ_SEC_COUNTER -> tr("Counters – what is counted with what (助数詞)", "Счётные суффиксы – чем что считают (助数詞)")
        QUIZ_SEC_TR -> tr("Transitivity – find the verb's pair: 開く ↔ 開ける (自他)", "Переходность – пара глагола: 開く ↔ 開ける (自他)")
        else -> tr("All mixed – questions from every section in turn", "Всё подряд – вопросы всех разделов вперемешку")
    }
}

/** Переключатель разделов тренировки; при выборе показывается подсказка раздела. */
@Composable
fun QuizModeSegment(section: Int, onSelect: (Int) -> Unit, palette: DictPalette?, dueCounts: List<Int> = emptyList(), runningSection: Int = -1) {
    val toast = LocalToaster.current
    val theme = LocalAppTheme.current
    // The hints are collected here during composition because quizSectionHint is @Composable and
    // cannot be called from the click callback below. A section missing from QUIZ_SECTION_ORDER
    // gets no map entry, so selecting it shows no toast.
    val hints = QUIZ_SECTION_ORDER.associateWith { quizSectionHint(it) }
    // The bar's plate: the screen background darkened a little, with a border strong enough for the dark theme.
    val rowBg = lerp((palette?.screenBg ?: MaterialTheme.colorScheme.background).copy(alpha = 1f), Color.Black, 0.045f)
    // The border is three times as opaque in the dark theme (0.48 against 0.16) so it stays
    // visible on a dark plate.
    val divider = MaterialTheme.colorScheme.onSurface.copy(alpha = if (theme == AppTheme.DARK) 0.48f else 0.16f)
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = rowBg,
        border = BorderStroke(1.dp, divider),
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 5.dp),
    ) {
        // dueCounts goes in as percents and runningSection as lastSection. On selection, the
        // section is reported first and the hint toast is shown second.
        StyleEQuizCategoryGroup(
            selectedSection = section,
            lastSection = runningSection,
            theme = theme,
            percents = dueCounts,
            rowBg = rowBg,
            dividerColor = divider,
            wordFontSize = 13.sp,
            onSectionSelect = { sec: Int ->
                onSelect(sec)
                hints[sec]?.let(toast)
            },
            modifier = Modifier.fillMaxWidth().height(30.dp),
        )
    }
}

/** Кнопка-фильтр избранного: нажатие включает и выключает фильтр, долгое нажатие
 *  открывает выбор списка. У правого края – вертикальная полоса цвета статуса. */
@Composable
fun QuizFavFilterChip(active: Boolean, status: String, modifier: Modifier = Modifier, controlHeight: Dp = 34.dp, onToggle: () -> Unit, onPickList: () -> Unit) {
    // palette may be null, so the accent falls back to the theme's primary color.
    val isDark = LocalAppTheme.current == AppTheme.DARK
    val palette = dictPalette(LocalAppTheme.current)
    val accent = palette?.groupCurBorder ?: MaterialTheme.colorScheme.primary
    val color = favStatusColor(status, isDark, accent)
    // "all" is a sentinel meaning every list. For it, the side strip shows a three-color gradient
    // (accent, review, learned) instead of one status color.
    val showAll = status == "all"
    // Provides the haptic buzz given on a long press before the list picker opens.
    val dragHandle = LocalHapticFeedback.current
    // For a single status, a two-stop gradient of the same color paints a solid strip while
    // keeping the Brush type the same in both branches.
    val sortBrush = if (showAll) Brush.verticalGradient(listOf(accent, favStatusColor("review", isDark, accent), favStatusColor("learned", isDark, accent))) else Brush.verticalGradient(listOf(color, color))

    // A tap calls onToggle. A long press vibrates and then calls onPickList. When active, the chip
    // gets a 22% status-colored fill and a status border; otherwise it is transparent with the
    // outline at 60%.
    Surface(
        modifier = modifier.height(controlHeight).combinedClickable(onClick = onToggle, onLongClick = {
            dragHandle.performHapticFeedback(HapticFeedbackType.LongPress)
            onPickList()
        }),
        shape = RoundedCornerShape(8.dp),
        color = if (active) color.copy(alpha = 0.22f) else Color.Transparent,
        border = BorderStroke(1.dp, if (active) color else MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)),
    ) {
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) gives the icon box all the width except the 4.dp strip drawn after it at
            // the right edge.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Icon(imageVector = AppIcons.bookmarkBorder, contentDescription = tr("Favorites only", "Только избранное"), modifier = Modifier.padding(horizontal = 7.dp).size(16.dp), tint = if (active) color else MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Box(modifier = Modifier.width(4.dp).fillMaxHeight().background(sortBrush))
        }
    }
}

/** Диалог «Тренировать из списка» – выбор списка избранного для тренировки. */
@Composable
fun QuizFavListDialog(current: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    // With a null palette, the card falls back to white with onSurface text and the primary color
    // as accent.
    val palette = dictPalette(LocalAppTheme.current)
    val isDark = LocalAppTheme.current == AppTheme.DARK
    val cardBg = palette?.cardBg ?: Color.White
    val cardText = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val accent = palette?.groupCurBorder ?: MaterialTheme.colorScheme.primary
    AnimatedCardDialog(onDismiss = onDismiss) { onClose ->
        Card(
            modifier = Modifier.fillMaxWidth(0.85f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        ) {
            Column(modifier = Modifier.padding(vertical = 14.dp)) {
                Text(
                    text = tr("Train from list", "Тренировать из списка"),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = cardText,
                    modifier = Modifier.padding(horizontal = 18.dp),
                )
                Spacer(Modifier.height(8.dp))
                // The "all" sentinel is appended after the real statuses, so the "All lists" row
                // comes last.
                for (status in FavoriteStatus.ALL + "all") {
                    val rowColor = favStatusColor(status, isDark, accent )
                    val rowSelected = current == status
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(status); onClose() }
                            .padding(horizontal = 18.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The dot of the selected row uses the full status color; the other rows'
                        // dots are dimmed to 28% alpha.
                        Box(Modifier.size(10.dp).background(if (rowSelected) rowColor else rowColor.copy(alpha = 0.28f), CircleShape))
                        Text(
                            text = if (status == "all") tr("All lists", "Все списки") else favStatusLabel(status),
                            color = if (rowSelected) rowColor else cardText,
                            fontSize = 14.sp,
                            fontWeight = if (rowSelected) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * This is multiplied by alphaScale in QuizLandscape; the light image at alphaScale 0.5 ends up at
 * 0.4 × 0.5 = 0.2.
 */
private const val QUIZ_LANDSCAPE_ALPHA_DARK = 0.2f
// Светлая тема – непрозрачнее.
private const val QUIZ_LANDSCAPE_ALPHA_LIGHT = 0.4f

/** Пейзажный фон тренировки, свой для тёмной и светлой темы. */
@Composable
fun QuizLandscape(modifier: Modifier = Modifier, alphaScale: Float = 1f) {
    val isDark = LocalAppTheme.current == AppTheme.DARK
    // Crop scales the image to cover the whole area while keeping its aspect ratio. BottomCenter
    // keeps the bottom edge in view, so any overflow is cut from the top and the sides.
    Image(
        painter = painterResource(if (isDark) R.drawable.quiz_landscape_dark else R.drawable.quiz_landscape_light),
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        // прижат к нижнему краю
        alignment = Alignment.BottomCenter,
        contentScale = ContentScale.Crop,
        alpha = (if (isDark) QUIZ_LANDSCAPE_ALPHA_DARK else QUIZ_LANDSCAPE_ALPHA_LIGHT) * alphaScale,
    )
}

/** Фон карточки тренировки; после ответа приглушается. */
@Composable
fun QuizCardSakura(answered: Boolean) {
    // Resulting alpha: light theme 0.5, or 0.15 once answered; dark theme 0.3, or 0.09 once
    // answered.
    val theme = LocalAppTheme.current
    val dark = theme == AppTheme.DARK
    // Для тёмной темы – отдельная картинка.
    Image(
        painter = painterResource(
            if (dark) R.drawable.quiz_card_sakura_dark
            else R.drawable.quiz_card_sakura
        ),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
        alpha = (if (dark) 0.3f else 0.5f) *
            if (answered) 0.3f else 1f,
    )
}

private const val QUIZ_SAKURA_ALPHA_LIGHT = 0.5f
private const val QUIZ_SAKURA_ALPHA_DARK = 0.3f

/** Множитель прозрачности фона карточки после ответа. */
private const val QUIZ_SAKURA_ANSWERED_K = 0.3f

/** Экран тренировки: переключатель разделов и содержимое выбранного раздела. */
@Composable
fun QuizScreen(model: QuizViewModel, onNavigateTab: (Int) -> Unit = {}) {
    // The mini card is shown above the column only while model.answerMiniCard is non-null. Both of
    // its callbacks set it back to null, which removes it; onPick first opens the entry, falling
    // back to the mini card's own fields for any missing values.
    val palette = dictPalette(LocalAppTheme.current)

    // Мини-карточка слова из ответа.
    model.answerMiniCard?.let { mini ->
        WordMiniCard(mini, palette, model.showPitchAccent, mini.word,
            onPick = { e ->
                model.openWordEntry(e?.word ?: mini.word, e?.reading ?: mini.reading, e?.type ?: mini.type)
                model.answerMiniCard = null
            },
            onDismiss = { model.answerMiniCard = null },
        )
    }
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // runningSection is -1 outside the mixed mode, so then no section is marked as the one
        // currently running.
        QuizModeSegment(
            section = model.quizSection,
            onSelect = { model.changeQuizSection(it) },
            palette = palette,
            dueCounts = model.dueCounts,
            // в сквозном режиме подсвечивается раздел текущего вопроса
            runningSection = if (model.quizSection == QUIZ_SEC_MIXED) model.mixedCurrent else -1,
        )
        Spacer(Modifier.height(3.dp))
        // Any section value not matched here, the conjugation constant included, shows the
        // conjugation quiz.
        when (model.quizSection) {
            QUIZ_SEC_GRAMMAR -> GrammarPracticeSection(model, onNavigateTab)
            QUIZ_SEC_LEX -> LexiconQuizContent(model)
            QUIZ_SEC_COUNTER -> CounterQuizContent(model)
            QUIZ_SEC_TR -> TransitivityQuizContent(model)
            QUIZ_SEC_MIXED -> MixedQuizContent(model, onNavigateTab)
            else -> ConjugationQuizContent(model)
        }
    }
}

/** Текст строки истории с необязательной обводкой-гало цвета фона. */
@Composable
private fun HistText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 11.sp,
    lineHeight: TextUnit = 14.sp,
    fontWeight: FontWeight? = null,
    fontStyle: FontStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    // A stroked copy in the palette's screen color is drawn first and the filled text on top, in
    // the same Box. Both copies share every font setting and maxLines so their line breaks match.
    // It is skipped when there is no palette or the stroke width is not positive.
    val haloColor = dictPalette(LocalAppTheme.current)?.screenBg
    val haloPx = with(LocalDensity.current) { HIST_TEXT_HALO.toPx() }
    Box(modifier) {
        if (haloColor != null && haloPx > 0f) {
            Text(
                text = text,
                color = haloColor,
                fontSize = fontSize,
                fontStyle = fontStyle,
                fontWeight = fontWeight,
                lineHeight = lineHeight,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = LocalTextStyle.current.copy(drawStyle = Stroke(width = haloPx)),
            )
        }
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            fontStyle = fontStyle,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
        )
    }
}

/** История ответов теста; края списка плавно гаснут на HIST_FADE_ROWS строк. */
@Composable
fun TestHistoryList(vm: QuizViewModel, section: Int?, protectKey: String?, modifier: Modifier = Modifier) {
    val theme = LocalAppTheme.current
    val dark = theme == AppTheme.DARK
    val okColor = Color(if (dark) 0xFF66BB6A else 0xFF2E7D32)
    val badColor = Color(if (dark) 0xFFE0796F else 0xFFC62828)
    // On an empty log, a Spacer still receives the caller's modifier, so the slot keeps its size
    // and place in the layout.
    val log = vm.testLogOf(section)
    if (log.isEmpty()) {
        Spacer(modifier)
        return
    }
    val hiddenLabel = tr("hidden (current question)", "скрыто (текущий вопрос)")
    // Holds the `at` value of the single expanded row; 0 means no row is expanded.
    var openedAt by remember { mutableStateOf(0L) }
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    // Fade height is three rows of the 14.sp line height plus 1.dp each. At density 1 and font
    // scale 1 that is (14 + 1) × 3 = 45 px; at density 2 it is 90 px.
    val fadePx = with(density) { ((14.sp.toDp() + 1.dp) * HIST_FADE_ROWS).toPx() }
    LazyColumn(
        modifier = modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                // DstIn keeps the drawn content in proportion to the brush alpha: opaque black
                // keeps it and transparent erases it. max(..., 0) starts the bottom fade at the
                // top when the list is shorter than the fade.
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(Color.Black, Color.Transparent),
                        startY = max(size.height - fadePx, 0f),
                        endY = size.height,
                    ),
                    blendMode = BlendMode.DstIn,
                )
                // верхний край гаснет, только когда список прокручен
                if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) {
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black),
                            startY = 0f,
                            endY = min(fadePx, size.height),
                        ),
                        blendMode = BlendMode.DstIn,
                    )
                }
            },
        state = listState,
    ) {
        // The entries are laid out in the order testLogOf returns them, with no item keys.
        items(log) { entry ->
            val hidden = protectKey != null && entry.key == protectKey
            // A tap on the open row collapses it by storing 0. A tap on any other row opens that
            // row instead, so at most one `at` value is expanded at a time.
            val open = openedAt == entry.at
            // A protected row shows the placeholder label instead of its prompt and answer, but is
            // still colored by its outcome. Collapsed rows are cut to one line with an ellipsis.
            HistText(
                text = if (hidden) hiddenLabel else "${entry.prompt} → ${entry.answer}",
                color = if (entry.outcome == QuizOutcome.CORRECT) okColor else badColor,
                modifier = Modifier.fillMaxWidth().clickable { openedAt = if (open) 0L else entry.at },
                maxLines = if (open) Int.MAX_VALUE else 1,
            )
        }
    }
}

/** Заголовок истории: двойной тап по «История» очищает её, по счёту – сбрасывает счёт.
 *  Первый двойной тап лишь взводит действие на 3 секунды. */
@Composable
fun TestHistoryHeader(score: Int, total: Int, onClearHistory: () -> Unit, onResetScore: () -> Unit) {
    val tip = LocalToaster.current
    // Each action is armed separately. A double tap while armed performs the action and disarms
    // it; a double tap while unarmed only arms it and shows a prompt.
    var histArmed by remember { mutableStateOf(false) }
    var scoreArmed by remember { mutableStateOf(false) }
    val histArm = tr("Clear history – double-tap again", "Очистить историю – ещё раз двойной тап")
    val histDone = tr("History cleared", "История очищена")
    val scoreArm = tr("Reset score – double-tap again", "Сбросить счёт – ещё раз двойной тап")
    val scoreDone = tr("Score cleared", "Счёт очищен")
    // The effect restarts whenever the flag changes. When the flag is true it waits 3 s and
    // disarms. Confirming within that time sets the flag to false, which cancels the waiting
    // effect.
    LaunchedEffect(histArmed) {
        if (histArmed) {
            delay(3000L)
            histArmed = false
        }
    }
    LaunchedEffect(scoreArmed) {
        if (scoreArmed) {
            delay(3000L)
            scoreArmed = false
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = tr("History", "История"),
            modifier = Modifier.pointerInput(Unit) {
                detectTapGestures(onDoubleTap = {
                    if (histArmed) {
                        onClearHistory()
                        histArmed = false
                        tip(histDone)
                    } else {
                        histArmed = true
                        tip(histArm)
                    }
                })
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "$score/$total",
            modifier = Modifier.pointerInput(Unit) {
                // Works the same way as the history label, with its own flag, so arming one action
                // never arms the other.
                detectTapGestures(onDoubleTap = {
                    if (scoreArmed) {
                        onResetScore()
                        scoreArmed = false
                        tip(scoreDone)
                    } else {
                        scoreArmed = true
                        tip(scoreArm)
                    }
                })
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Обводит содержимое гало цвета карточки меню: копии сдвигаются по кругу радиуса QUIZ_HALO_R. */
@Composable
fun Modifier.quizCornerHalo(): Modifier {
    // The modifier is @Composable only so it can read the menu style. The halo takes the menu card
    // color at QUIZ_HALO_A alpha.
    val haloColor = LocalMenuStyle.current.card.copy(alpha = QUIZ_HALO_A)
    return drawWithContent {
        val r = QUIZ_HALO_R.toPx()
        // The SrcIn tint repaints every pixel of the layer in haloColor while keeping its alpha,
        // so all the copies merge into one solid silhouette.
        val paint = Paint().apply { colorFilter = ColorFilter.tint(haloColor, BlendMode.SrcIn) }
        val canvas = drawContext.canvas
        // The layer bounds extend r past every edge so the shifted copies are not clipped.
        canvas.saveLayer(Rect(-r, -r, size.width + r, size.height + r), paint)
        drawContent()
        for (i in 0 until QUIZ_HALO_STEPS) {
            // Example: i = 2 gives angle π/2, so dx ≈ 0 and dy = r; with r = 1.5.dp at density 2
            // that is a 3 px shift downward.
            val angle = i * 2.0 * PI / QUIZ_HALO_STEPS
            val dx = (cos(angle) * r).toFloat()
            val dy = (r * sin(angle)).toFloat()
            translate(dx, dy) { this@drawWithContent.drawContent() }
        }
        // Restoring composites the tinted silhouette. The final drawContent then paints the real
        // content, in its own colors, on top of it.
        canvas.restore()
        drawContent()
    }
}

/**
 * An instance works as item content taking (scope, index): it reads the entry at index from items
 * and draws one row followed by a divider. expanded holds the refId of the open row, with 0
 * meaning none, and is shared by every row.
 */
private class ItemContentLambda(
    private val items: List<TestLogEntry>,
    private val protectKey: String?,
    private val vm: QuizViewModel,
    private val expanded: MutableState<Long>,
    private val section: Int?,
    private val theme: AppTheme,
    private val protectHidden: String?,
    private val okColor: Color,
    private val badColor: Color
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val e = items.get(index)
        val isProtected = protectKey != null && e.key == protectKey
        // No attempt is looked up for refId 0 or for a protected row, so a hidden row can never be
        // expanded to show the stored answer.
        val attempt = e.refId.takeIf { it != 0L && !isProtected }?.let { vm.grammarAttemptById(it) }
        // A row counts as open only if it has a stored attempt and its nonzero refId equals
        // expanded.value.
        val isOpen = expanded.value == e.refId && e.refId != 0L && attempt != null
        // Entries with a stored attempt toggle their details on tap
        val itemModifier = if (attempt != null)
            (Modifier.fillMaxWidth().clickable(onClick = { expanded.value = if (isOpen) 0L else e.refId }))
        else Modifier.fillMaxWidth()
        androidx.compose.foundation.layout.Column(modifier = itemModifier) {
            androidx.compose.foundation.layout.Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // With no section filter the rows come from several sections, so each row starts
                // with its section glyph in that section's color.
                if (section == null) {
                    HistText(quizSectionGlyph(e.section), quizSectionColor(theme, e.section), Modifier.padding(end = 6.dp))
                }
                HistText(
                    text = if (isProtected) "🔒 " + protectHidden else ("${e.prompt} → ${e.answer}"),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = if (isOpen) Int.MAX_VALUE else 1,
                    fontStyle = if (isProtected) FontStyle.Italic else FontStyle.Normal
                )
                if (vm.isDisputed(e))
                    androidx.compose.material3.Icon(
                        AppIcons.flagTb, tr("Disputed", "Оспорено"),
                        Modifier.padding(end = 4.dp).size(12.dp),
                        tint = LocalMenuStyle.current.accent
                    )
                // This when has no else branch, so it must cover every QuizOutcome value; adding a
                // new value makes this code fail to compile until a mark is chosen for it.
                val mark = when (e.outcome) {
                    QuizOutcome.CORRECT -> "✓"
                    QuizOutcome.NEAR, QuizOutcome.ALSO -> "≈"
                    QuizOutcome.SKIPPED -> "–"
                    QuizOutcome.WRONG -> "✗"
                }
                val markColor = when (e.outcome) {
                    QuizOutcome.CORRECT -> okColor
                    QuizOutcome.WRONG -> badColor
                    else -> SKIP_COLOR
                }
                HistText(mark, markColor, fontSize = 12.sp, lineHeight = 15.sp, fontWeight = FontWeight.Bold)
            }
            // The details appear only on an open row, and blank fields are left out.
            if (isOpen && attempt != null) {
                if (attempt.userAnswer.isNotBlank())
                    HistText(tr("Your answer: ", "Ваш ответ: ") + attempt.userAnswer, MaterialTheme.colorScheme.onSurface, Modifier.padding(top = 2.dp))
                if (attempt.explanation.isNotBlank())
                    HistText(attempt.explanation, MaterialTheme.colorScheme.onSurfaceVariant, Modifier.padding(top = 2.dp, bottom = 2.dp))
            }
        }
        // The divider sits outside the clickable column, so tapping it does not toggle the row.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
    }
}
