/*
 * A bottom sheet for handwriting input: after a pause in writing it recognizes the strokes off the
 * main thread, appends the best candidate to an anchor string in the text field, and lists every
 * candidate in a strip above the pad. HandwritingSheet and the candidate strip share one
 * HandwritingInputState. Pen-down on an empty pad records the field text as the anchor, and each
 * ink revision restarts the delay before recognition. commitAnchor and picked link the strip to
 * the text that was appended last. The sheet also polls model readiness while open and publishes
 * its visible height as contentInset. Changes to the field go out through onValueChange.
 */
package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Fraction by which the light-theme paper colour moves from the card colour toward the accent, so
 * 0.06 gives a 6% accent tint. The dark theme uses HW_PAPER_TINT_DARK below.
 */
private const val HW_PAPER_TINT_LIGHT = 0.06f

/**
 * Quiet time after the last change to the ink before recognition runs. Each new stroke restarts
 * the wait, because the recognition effect is keyed on the ink revision.
 */
private const val HW_COMMIT_MS = 900L

private const val HW_GRID_ROWS = 2
private const val HW_PAD_RATIO = 2.0f
/**
 * An anchor longer than this is shown as "…" plus its last 8 characters. For example, a
 * 10-character anchor "abcdefghij" shows as "…cdefghij".
 */
private const val HW_PREFIX_MAX = 8
private const val HW_USE_KANJI_BRUSH = true
private val HW_CANDIDATE_SP = 15.sp
private val HW_STRIP_H = 26.dp
private val HW_BOTTOM_GAP = 6.dp
private val HW_HANDLE_H = 16.dp
private val HW_BACK_BTN = 28.dp
private val HW_BACK_ICON = 18.dp
private val HW_BACK_INSET = 4.dp
/**
 * Releasing the handle after dragging further than this closes the sheet. A shorter drag snaps the
 * sheet back to offset 0.
 */
private val HW_DISMISS_DRAG = 48.dp

/**
 * Нижняя панель рукописного ввода. После паузы в письме чернила
 * распознаются, лучший вариант дописывается к якорю в поле, остальные
 * показываются кандидатами. Поле по-прежнему правится и клавиатурой.
 */
@Composable
fun HandwritingSheet(
    state: HandwritingInputState,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dark = LocalAppTheme.current == AppTheme.DARK
    val palette = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    // Each palette colour falls back to the Material colour scheme when dictPalette returns null.
    val card = palette?.cardBg ?: MaterialTheme.colorScheme.surface
    val cardText = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val cardText2 = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val ruleWidth = 1.dp
    val border = palette?.cardBorder ?: MaterialTheme.colorScheme.outline
    val errColor = errorTextColor()
    // Фон холста — карточка с лёгким оттенком акцента, линии сетки — акцент.
    val paper = lerp(card, accent, if (dark) HW_PAPER_TINT_DARK else HW_PAPER_TINT_LIGHT)
    val gridLine = accent.copy(alpha = if (dark) 0.22f else 0.18f)

    val focusManager = LocalFocusManager.current
    // Starts from the current model state, so the strip is correct on the first frame. The loop
    // below copies MlKitInk.state into this Compose state, so the strip recomposes as the state
    // changes.
    val modelState = remember { mutableStateOf(MlKitInk.state) }
    // Keyed on visibility, so the effect restarts on every open. Hiding the sheet cancels the poll
    // and the child download coroutine.
    LaunchedEffect(state.visible) {
        if (!state.visible) return@LaunchedEffect
        // При открытии панели системная клавиатура скрывается.
        focusManager.clearFocus()
        // Launched as a child so the model download runs alongside the polling loop instead of
        // blocking it.
        launch { MlKitInk.ensureModel() }
        // Опрос состояния модели, пока она не готова или не недоступна.
        while (MlKitInk.state != MlKitInk.State.READY &&
            MlKitInk.state != MlKitInk.State.UNAVAILABLE) {
            modelState.value = MlKitInk.state
            // Polls every 300 ms. The assignment after the loop stores the final READY or
            // UNAVAILABLE value, which the loop body never records.
            delay(300)
        }
        modelState.value = MlKitInk.state
    }
    // Системная «назад» закрывает панель.
    BackHandler(enabled = state.visible) { state.close() }
    // rememberUpdatedState lets effects and lambdas that live a long time read the latest field
    // text and callback without restarting.
    val currentValue = rememberUpdatedState(value)
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    // Duration of the last recognition in milliseconds. While it is 0 the timing label stays
    // hidden.
    val msState = remember { mutableStateOf(0L) }

    // Выбор кандидата заменяет последний дописанный вариант.
    val onPick: (Int, String) -> Unit = { index, text ->
        val anchor = state.commitAnchor
        if (text.isNotEmpty() && anchor != null) {
            state.picked = index
            currentOnValueChange.value(anchor + text)
            state.anchor = anchor + text
        }
    }

    // Начало новой записи: сброс ошибки и запоминание текста поля как якоря.
    LaunchedEffect(state.ink.drawing) {
        if (state.ink.drawing) {
            state.failure = null
            if (state.ink.strokes.isEmpty()) state.anchor = currentValue.value
        }
    }
    // Пауза после последнего штриха — распознаём и дописываем лучший вариант.
    LaunchedEffect(state.visible, state.ink.revision, state.ink.drawing) {
        if (!state.visible || state.ink.drawing || state.ink.strokes.isEmpty()) return@LaunchedEffect
        delay(HW_COMMIT_MS)
        try {
            // Recognition works on a copy of the stroke list, taken before switching to
            // Dispatchers.Default.
            val snapshot = state.ink.strokes.toList()
            val t0 = System.currentTimeMillis()
            val cand = withContext(Dispatchers.Default) {
                state.recognizeSheetInk(snapshot, currentValue)
            }
            msState.value = System.currentTimeMillis() - t0
            // An empty result changes nothing: the ink stays on the pad and the previous
            // candidates remain.
            val best = cand.firstOrNull().orEmpty()
            if (best.isNotEmpty()) {
                val base = state.anchor
                state.candidates = cand
                state.picked = 0
                // Saving base as commitAnchor lets onPick and backspace find where the appended
                // text starts. Clearing the ink means the next pen-down captures a new anchor that
                // already includes the best result.
                state.commitAnchor = base
                currentOnValueChange.value(base + best)
                state.ink.clear()
            }
        } catch (t: Throwable) {
            // Cancellation, from a new stroke or from closing the sheet, is rethrown so it is not
            // shown as a failure. Any other error's message, or its class name, goes to the strip.
            if (t is kotlinx.coroutines.CancellationException) throw t
            state.failure = t.message ?: t.javaClass.simpleName
        }
    }
    // «↶»: сперва отменяет штрих, а на пустом холсте стирает знак в поле.
    val onBackspace: () -> Unit = {
        if (state.ink.strokes.isNotEmpty()) {
            state.ink.undo()
        } else if (currentValue.value.isNotEmpty()) {
            val next = currentValue.value.dropLast(1)
            currentOnValueChange.value(next)
            val anchor = state.commitAnchor
            if (anchor == null || next.length <= anchor.length || !next.startsWith(anchor)) {
                state.commitAnchor = null
                state.candidates = emptyList()
            }
        }
    }
    val density = LocalDensity.current
    val sheetH = remember { mutableStateOf(0f) }
    val dragDown = remember { mutableStateOf(0f) }
    // Отступ контента под панелью: её высота без навигационной плашки.
    val navInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Visible sheet height minus the navigation bar inset. coerceAtLeast keeps it at 0 before the
    // first measurement, when sheetH is still 0.
    val slideDp = with(density) { (sheetH.value - navInset.toPx()).coerceAtLeast(0f).toDp() }
    val dismissPx = with(density) { HW_DISMISS_DRAG.toPx() }
    LaunchedEffect(state.visible, slideDp) {
        // Reports the inset to the state while the sheet is shown, and 0.dp once it is hidden.
        state.contentInset = if (state.visible) slideDp else 0.dp
    }
    LaunchedEffect(state.visible) {
        // Resets the drag offset on each open, so a sheet closed by dragging does not reopen
        // pushed down.
        if (state.visible) dragDown.value = 0f
    }
    // The drag offset sits outside the slide animation, so dragging moves the whole sheet. Both
    // slides travel the sheet's full height.
    AnimatedVisibility(
        visible = state.visible,
        modifier = modifier.offset { IntOffset(0, dragDown.value.roundToInt()) },
        enter = slideInVertically { it },
        exit = slideOutVertically { it },
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth()
                .onSizeChanged { sheetH.value = it.height.toFloat() },
            shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
            color = card,
            border = BorderStroke(ruleWidth, border),
            shadowElevation = 8.dp,
        ) {
            Column(
                Modifier.padding(bottom = navInset)
                    .padding(horizontal = 12.dp)
                    .padding(top = 5.dp),
            ) {
                // Ручка шторки на всю ширину — зона свайпа вниз.
                Box(
                    Modifier.fillMaxWidth().height(HW_HANDLE_H)
                        .pointerInput(Unit) {
                            // Свайп вниз тянет панель; дальше порога — закрывает.
                            detectVerticalDragGestures(
                                onDragEnd = {
                                    if (dragDown.value > dismissPx) state.close() else dragDown.value = 0f
                                },
                                onDragCancel = { dragDown.value = 0f },
                            ) { change, dy ->
                                change.consume()
                                // dy is positive downward. The lower bound of 0 stops the sheet
                                // being dragged above its resting position, and consume keeps the
                                // drag from reaching ancestors.
                                dragDown.value = (dragDown.value + dy).coerceAtLeast(0f)
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        Modifier.width(36.dp).height(4.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(cardText2),
                    )
                }
                Spacer(Modifier.height(4.dp))

                // The strip receives the polled model state and the last recognition time.
                HandwritingCandidates(
                    state,
                    modelState.value,
                    msState.value,
                    accent, cardText, cardText2, errColor,
                    onPick = onPick,
                )
                Spacer(Modifier.height(3.dp))
                Box(Modifier.fillMaxWidth(), Alignment.TopStart) {
                    val ink = state.ink
                    // The size callback stores the pad's dimensions in the state. The other
                    // callback calls state.resetPad and sets the field to "".
                    FreeInkPad(
                        ink,
                        { w, h -> state.padW = w; state.padH = h },
                        HW_PAD_RATIO,
                        InkGrid.SQUARES,
                        HW_GRID_ROWS,
                        paper,
                        gridLine,
                        cardText,
                        2,
                        1f,
                        0.6f,
                        0.7f,
                        { state.resetPad(); currentOnValueChange.value("") },
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .border(ruleWidth, border, RoundedCornerShape(8.dp)),
                        HW_USE_KANJI_BRUSH,
                    )
                    // «↶» — поверх правого верхнего угла холста.
                    Box(
                        Modifier.align(Alignment.TopEnd).padding(HW_BACK_INSET)
                            .size(HW_BACK_BTN)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = onBackspace),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            AppIcons.ArrowBack,
                            contentDescription = tr("delete one character", "стереть один знак"),
                            modifier = Modifier.size(HW_BACK_ICON),
                            tint = cardText2,
                        )
                    }
                }
                Spacer(Modifier.height(HW_BOTTOM_GAP))
            }
        }
    }
}

private const val HW_PAPER_TINT_DARK = 0.12f


/**
 * Полоса над холстом: строка состояния либо уже набранный якорь и
 * кандидаты текущей записи одной горизонтальной строкой.
 */
@Composable
private fun HandwritingCandidates(
    state: HandwritingInputState,
    model: MlKitInk.State,
    ms: Long,
    accent: Color, cardText: Color, cardText2: Color,
    errColor: Color,
    onPick: (Int, String) -> Unit,
) {
    // Branch order sets priority: failure first, then download or unavailable model status, then
    // the recognizing hint, then the intro prompt. Candidates appear only when no status applies,
    // so a download message hides existing candidates.
    val status = when {
        state.failure != null -> tr(
            "recognition failed: ${state.failure}",
            "не удалось распознать: ${state.failure}",
        )
        model == MlKitInk.State.DOWNLOADING -> tr(
            "downloading the model (~20 MB)…",
            "качается модель (~20 МБ)…",
        )
        model == MlKitInk.State.UNAVAILABLE -> tr(
            "model unavailable: ${MlKitInk.error ?: "no network"}",
            "модель недоступна: ${MlKitInk.error ?: "нет сети"}",
        )
        // Strokes on the pad with no candidates yet means recognition is pending or running.
        state.candidates.isEmpty() && state.ink.strokes.isNotEmpty() -> tr(
            "recognizing…",
            "распознаю…",
        )
        state.candidates.isEmpty() -> tr(
            "Write below – several characters in a row are fine",
            "Пишите ниже – можно несколько знаков подряд",
        )
        else -> null
    }
    Box(
        Modifier.fillMaxWidth().height(HW_STRIP_H),
        contentAlignment = Alignment.CenterStart,
    ) {
        if (status != null) {
            Text(
                status,
                color = if (state.failure != null) errColor else cardText2,
                fontSize = 12.sp,
                lineHeight = 15.sp,
                style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
            )
        } else {
            // Не помещается — прокрутка; выбранный кандидат подчёркнут.
            Row(
                Modifier.fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The grey anchor prefix shows which text the candidates will be appended to.
                val anchor = state.commitAnchor.orEmpty()
                if (anchor.isNotEmpty()) {
                    val shown = if (anchor.length > HW_PREFIX_MAX)
                        "…" + anchor.takeLast(HW_PREFIX_MAX) else anchor
                    Text(
                        shown,
                        Modifier.padding(start = 2.dp, end = 2.dp, bottom = 3.dp),
                        color = cardText2,
                        fontSize = HW_CANDIDATE_SP,
                        lineHeight = 19.sp,
                        style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
                    )
                }
                state.candidates.forEachIndexed { i, c ->
                    HandwritingCandidate(
                        text = c,
                        selected = i == state.picked,
                        accent = accent,
                        cardText = cardText,
                        onClick = { onPick(i, c) },
                    )
                }
                // The timing label appears only once a recognition has completed and set a
                // positive duration.
                if (ms > 0) {
                    Text(
                        "$ms" + tr(" ms", " мс"),
                        Modifier.padding(start = 6.dp, bottom = 7.dp),
                        color = cardText2,
                        fontSize = 10.sp,
                        lineHeight = 13.sp,
                        style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
                    )
                }
            }
        }
    }
}

/** Один кандидат в полосе: текст + акцентное подчёркивание у выбранного. */
@Composable
private fun HandwritingCandidate(
    text: String,
    selected: Boolean,
    accent: Color, cardText: Color,
    onClick: () -> Unit,
) {
    // The column is as wide as the text. The underline fills that width minus the same 8 dp side
    // padding, so it lines up with the text.
    Column(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text,
            Modifier.padding(horizontal = 8.dp, vertical = 1.dp),
            color = if (selected) accent else cardText,
            fontSize = HW_CANDIDATE_SP,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            lineHeight = 19.sp,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE),
        )
        Box(
            Modifier.padding(horizontal = 8.dp).fillMaxWidth().height(2.dp)
                .background(if (selected) accent else Color.Transparent),
        )
    }
}
