/*
 * Shared Compose building blocks for the trainer's screens: centred empty-state and error text,
 * localized messages for failed LLM calls, the common quiz answer field, a two-tap skip
 * confirmation and the gesture help dialog. Most pieces take their colours from dictPalette for
 * the current LocalAppTheme and fall back to MaterialTheme colours when that returns null; the
 * help dialog uses mockPalette instead. The answer field registers a QuizHwField with its
 * QuizViewModel in a DisposableEffect and removes it on dispose, but only if it is still the
 * registered one. The skip confirmation keeps an armed flag that a LaunchedEffect clears again
 * once SKIP_ARM_MS has passed.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Length in milliseconds of the window after a first Skip tap during which a second tap confirms.
 * The LaunchedEffect keyed on armed restarts this wait each time armed becomes true.
 */
private const val SKIP_ARM_MS = 3000L

/** Strength of the primary-colour tint on a soft-tinted quiz field. */
private const val QUIZ_TYPO_TINT = 0.10f

/**
 * Centered hint text for empty screens.
 * The dict palette's hint color replaces onSurfaceVariant when a palette is present.
 *
 * @param text the centered hint
 * @param modifier passed to the container
 * @param icon optional large glyph above the hint text
 */
@Composable
fun EmptyState(text: String, modifier: Modifier = Modifier, icon: ImageVector? = null) {
    // A null palette means no dictionary palette applies to the current theme, so every colour
    // below falls back to MaterialTheme.
    val d = dictPalette(LocalAppTheme.current)
    val muted = d?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon uses the same muted colour at 60% alpha, so the glyph reads fainter than
            // the hint text beneath it.
            if (icon != null) Icon(icon, contentDescription = null, Modifier.size(42.dp), tint = muted.copy(alpha = 0.6f))
            Text(text, color = muted, fontSize = 14.sp, lineHeight = 20.sp, textAlign = TextAlign.Center)
        }
    }
}

/** Theme-aware error text color: a lighter red on the dark theme. */
@Composable
fun errorTextColor(): Color = if (LocalAppTheme.current == AppTheme.DARK) Color(0xFFE0796F) else Color(0xFFB3492E)

/** A one-line local error message under a control. */
@Composable
fun ErrorLine(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = errorTextColor(), fontSize = 13.sp, lineHeight = 18.sp)
}

/**
 * User-facing message for a failed LLM call of the given [kind]; [action] picks the check or
 * generation wording, [retryButton] adds a retry hint to timeout and network errors.
 */
@Composable
fun llmErrorText(kind: String, action: LlmAction, retryButton: String? = null): String {
    // Suffix for the timeout and network messages. With retryButton "Retry" the English network
    // text becomes "No connection – tap «Retry» to retry."; without a retryButton it is just "No
    // connection.".
    val tap = retryButton?.let { tr(" – tap «$it» to retry.", " – нажмите «$it» ещё раз.") } ?: "."
    // Kinds are matched as exact strings. Any other kind, including an empty one, falls through to
    // the "temporarily unavailable" wording. Only the quota case and that fallback depend on
    // action.
    return when (kind) {
        "quota" -> if (action == LlmAction.CHECK)
            tr("Daily check limit reached – try again tomorrow.", "Дневной лимит проверок исчерпан – попробуйте завтра.")
        else tr("Daily generation limit reached – try again tomorrow.", "Дневной лимит генераций исчерпан – попробуйте завтра.")
        "bad_request" -> tr("The text must be Japanese.", "Текст должен быть на японском.")
        "timeout" -> tr("The server is taking too long", "Сервер долго отвечает") + tap
        "network" -> tr("No connection", "Нет связи") + tap
        "session" -> tr("Session expired – sign in again.", "Сессия истекла – войдите снова.")
        else -> if (action == LlmAction.CHECK)
            tr("Checking is temporarily unavailable – try later.", "Проверка временно недоступна – попробуйте позже.")
        else tr("Generation is temporarily unavailable – try later.", "Генерация временно недоступна – попробуйте позже.")
    }
}

// ── QuizAnswerField ──────────────────────────────────────────────────────────────────────────

/**
 * The shared quiz answer field. [showClear] adds a clear button while there is text;
 * [trailingWhenEmpty] is shown while the field is empty. With [answerChecked] the trailing slot
 * shows [checkedAction] instead, and the field stays enabled as long as a [checkedAction] is given.
 * [softTint] tints the container with the primary colour. For Japanese-typed fields whose [vm]
 * offers a handwriting panel, the field binds itself to that panel and shows a pencil button.
 */
@Composable
fun QuizAnswerField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    maxLines: Int = 1,
    minLines: Int = 1,
    showClear: Boolean = false,
    hintLocales: LocaleList = LocaleList("ja-JP"),
    onDone: (() -> Unit)? = null,
    vm: QuizViewModel? = null,
    trailingWhenEmpty: @Composable (() -> Unit)? = null,
    answerChecked: Boolean = false,
    checkedAction: @Composable (() -> Unit)? = null,
    softTint: Boolean = false,
) {
    val d = dictPalette(LocalAppTheme.current)
    val muted = d?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The field is single-line only when maxLines is 1; minLines is passed through unchanged.
    val single = maxLines == 1
    // Animated caret of this field: its colour and the interaction source it tracks.
    val ca = rememberCaret(value)
    // The handwriting panel only attaches to Japanese-typed fields.
    val hw = if (hintLocales.localeList.firstOrNull()?.language == "ja") vm?.quizHw else null
    // Register this field with the view model; the callbacks always read the latest value and
    // onValueChange without re-registering.
    if (vm != null && hw != null) {
        // rememberUpdatedState lets the lambdas captured once in the DisposableEffect read the
        // newest value and callback on every recomposition. Without it, the panel would keep
        // writing through the value and callback from the first composition.
        val curValue by rememberUpdatedState(value)
        val curChange by rememberUpdatedState(onValueChange)
        // Keyed on Unit, so registration runs once when the field enters composition, not on each
        // value change.
        DisposableEffect(Unit) {
            val field = QuizHwField({ curValue }, { curChange(it) })
            vm.quizHwField = field
            onDispose {
                // The identity check means a dispose never clears a registration that another
                // field made after this one. hw.close() still runs on every dispose.
                if (vm.quizHwField === field) vm.quizHwField = null
                hw.close()
            }
        }
    }
    // The clear button and trailingWhenEmpty cannot both apply, because the clear button needs
    // non-empty text. Non-empty text with showClear false leaves no trailing content.
    val trailing: @Composable (() -> Unit)? = when {
        showClear && value.isNotEmpty() -> ({
            IconButton(onClick = { onValueChange("") }) {
                Icon(Icons.Default.Clear, tr("Clear", "Очистить"), tint = d?.searchIcon ?: LocalContentColor.current)
            }
        })
        value.isEmpty() -> trailingWhenEmpty
        else -> null
    }
    // Focusing the field closes the handwriting panel.
    val fieldModifier = if (hw != null) modifier.onFocusChanged { if (it.isFocused) hw.close() } else modifier
    // Order of precedence: answerChecked wins even when checkedAction is null, which leaves the
    // slot empty. Without hw the plain trailing content is used. With hw the pencil comes first,
    // then any trailing content, in one row.
    val trailingIcon: @Composable (() -> Unit)? = when {
        answerChecked -> checkedAction
        hw == null -> trailing
        else -> ({
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The fixed 30 dp width keeps the pencil compact when it shares the row with the
                // clear button.
                HandwritingPencil(hw, muted, Modifier.width(30.dp))
                trailing?.invoke()
            }
        })
    }
    // Three colour sets. With a palette, softTint blends inputBg 10% of the way toward primary
    // (QUIZ_TYPO_TINT = 0.10). The disabled container always keeps the untinted inputBg. Every
    // branch sets the cursor colour from ca.color.
    val colors = if (d != null) {
        val bg = if (softTint) lerp(d.inputBg, MaterialTheme.colorScheme.primary, QUIZ_TYPO_TINT) else d.inputBg
        OutlinedTextFieldDefaults.colors(
            focusedTextColor = d.cardText, unfocusedTextColor = d.cardText, disabledTextColor = d.cardText,
            focusedContainerColor = bg, unfocusedContainerColor = bg, disabledContainerColor = d.inputBg,
            // the animated item caret replaces the steady line
            cursorColor = ca.color,
            focusedBorderColor = d.groupCurBorder, unfocusedBorderColor = d.cardBorder,
            disabledBorderColor = d.cardBorder,
        )
    } else if (softTint) {
        // Without a palette the tint is primary at alpha 0.10, drawn over whatever lies behind the
        // field, rather than a blend with a known background.
        OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = QUIZ_TYPO_TINT),
            unfocusedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = QUIZ_TYPO_TINT),
            cursorColor = ca.color,
        )
    } else OutlinedTextFieldDefaults.colors(cursorColor = ca.color)
    // enabled and readOnly are split on purpose. Example: enabled = false with a checkedAction
    // gives Compose enabled = true and readOnly = true, so the checked action stays clickable and
    // the text is not greyed, yet any edits are dropped by the guarded onValueChange. Done is
    // offered as the IME action only when onDone is given. Color.Unspecified lets the colour set
    // above decide the text colour. Passing ca.source ties the caret colour to this field's own
    // interactions.
    OutlinedTextField(
        value, { if (enabled) onValueChange(it) }, fieldModifier.heightIn(min = 56.dp),
        enabled = enabled || checkedAction != null, readOnly = !enabled, singleLine = single, maxLines = maxLines, minLines = minLines,
        textStyle = TextStyle(color = d?.cardText ?: Color.Unspecified, fontSize = 15.sp),
        placeholder = { Text(placeholder, color = muted, fontSize = 13.sp) },
        trailingIcon = trailingIcon,
        colors = colors,
        keyboardOptions = KeyboardOptions(imeAction = if (onDone != null) ImeAction.Done else ImeAction.Default, hintLocales = hintLocales),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
        interactionSource = ca.source,
        shape = RoundedCornerShape(8.dp),
    )
}

/**
 * Two-tap skip: the first tap arms the confirmation and toasts the [hint]; a second tap within
 * [SKIP_ARM_MS] disarms and calls [onSkip]. After [SKIP_ARM_MS] without a second tap the arm expires.
 *
 * @param hint overrides the default arm-hint text
 * @param onSkip called on the confirming second tap
 */
@Composable
fun rememberSkipConfirm(hint: String? = null, onSkip: () -> Unit): SkipConfirm {
    val toast = LocalToaster.current
    val defaultHint = tr("Tap “Skip” again to skip", "Нажмите «Пропустить» ещё раз, чтобы пропустить")
    val dHint = hint ?: defaultHint
    // The armed state is remembered per call site and is lost when the caller leaves composition,
    // so a pending confirmation never survives navigation.
    var armed by remember { mutableStateOf(false) }
    // Disarm automatically once the window has passed.
    LaunchedEffect(armed) {
        // Changing armed relaunches this effect. Disarming by a confirming tap therefore cancels
        // the pending delay. Example: a tap at 0 ms arms; with no second tap, armed turns false at
        // 3000 ms; a second tap at 1200 ms calls onSkip at once and the timer is cancelled.
        if (armed) {
            delay(SKIP_ARM_MS)
            armed = false
        }
    }
    // The lambda reads armed through the delegated state, so it always sees the current value
    // rather than the one at creation. It is rebuilt only when the toaster, onSkip or the hint
    // text changes; a caller that passes a new onSkip lambda every composition gets a new one each
    // time.
    val skip = remember(toast, onSkip, dHint) {
        {
            if (armed) {
                armed = false
                onSkip()
            } else {
                armed = true
                toast(dHint)
            }
        }
    }
    // armed is read here during composition, so the caller recomposes and can restyle its Skip
    // control whenever the flag flips.
    return SkipConfirm(armed, skip)
}

// ── Gesture help (info button in the header) ─────────────────────────────

/** One help line: the gesture in medium weight, then a dash and [then] in the secondary color. */
@Composable
private fun GestureHelpRow(gesture: String, then: String) {
    val pal = mockPalette()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The gesture name and its explanation form one annotated string, so JustifiedText lays
        // them out as a single justified paragraph, for example "Copy – word, kana, translation,
        // form meaning.".
        val text = buildAnnotatedString {
            withStyle(SpanStyle(color = pal.tp, fontWeight = FontWeight.Medium)) { append(gesture) }
            withStyle(SpanStyle(color = pal.ts)) {
                append(" – "); append(then)
            }
        }
        // Merging keeps the inherited text style and overrides only the size and line height.
        JustifiedText(text, style = LocalTextStyle.current.merge(TextStyle(fontSize = 13.sp, lineHeight = 18.sp)))
    }
}

/** Section heading of the gesture help, in the accent color. */
@Composable
fun GestureHelpSection(label: String) {
    val pal = mockPalette()
    Text(
        label,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        color = pal.acc, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
    )
}

/** Dialog listing the app's gestures and sections, with a close button in the header. */
@Composable
fun GestureHelpDialog(onDismiss: () -> Unit) {
    val s = LocalStrings.current
    val pal = mockPalette()
    // The header's close icon calls the dismiss handed in by AnimatedCardDialog, not onDismiss
    // directly, so both closing paths go through that dialog.
    AnimatedCardDialog(onDismiss) { dismiss ->
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = pal.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, pal.border),
            modifier = Modifier.fillMaxWidth(0.92f).keepAwakeOnTouch(),
        ) {
            Column {
                Row(
                    Modifier.fillMaxWidth().background(pal.accBg)
                        .padding(start = 14.dp, top = 11.dp, end = 8.dp, bottom = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(AppIcons.gestureHand, null, Modifier.size(20.dp), tint = pal.acc)
                    Spacer(Modifier.width(10.dp))
                    Text(tr("Gestures", "Жесты"), Modifier.weight(1f), color = pal.tp,
                        fontSize = 17.sp, fontWeight = FontWeight.Medium)
                    // A plain clickable Icon rather than an IconButton, so its touch target is
                    // only the 20 dp icon itself.
                    Icon(Icons.Filled.Clear, s.close, Modifier.size(20.dp).clickable(onClick = dismiss),
                        tint = pal.ts)
                }
                // Only this inner column scrolls. The header row sits outside it and stays
                // visible, and the 560 dp cap keeps a long help list inside the card.
                Column(
                    modifier = Modifier.heightIn(max = 560.dp)
                        .verticalScroll(rememberScrollState())
                        .padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                // Sections appear in a fixed order: single tap, double tap, long press, swipe,
                // then the app's sections. Each heading comes before its rows within the same
                // spaced column.
                GestureHelpSection(tr("Single tap", "Одиночный тап"))
                GestureHelpRow(tr("Kanji card", "Карточка канзи"), tr(
                    "tap a kanji in the word (highlighted with a fill).",
                    "тап по канзи в слове (выделен фоновой заливкой).",
                ))
                GestureHelpRow(tr("Speak", "Озвучка"), tr(
                    "the word and the forms in the table.",
                    "чтение слова и форм в таблице.",
                ))
                GestureHelpRow(tr("Extra information", "Дополнительная информация"), tr(
                    "on badges: forms, conjugation groups, transitivity, part of speech.",
                    "по бейджам: формы, группы спряжений, переходность, часть речи.",
                ))
                GestureHelpRow(tr("Word in a text", "Слово в тексте"), tr(
                    "tap any word in Japanese text – in the reader, in card examples, in the grammar quiz – to get a mini card.",
                    "тап по слову в японском тексте – в ридере, в примерах карточек, в тесте грамматики – открывает мини-карточку.",
                ))

                GestureHelpSection(tr("Double tap", "Двойной тап"))
                GestureHelpRow(tr("Copy", "Копирование"), tr(
                    "word, kana, translation, form meaning.",
                    "слово, кана, перевод, значение формы.",
                ))
                GestureHelpRow(tr("Remove from favorites", "Убрать из избранного"), tr(
                    "by the bookmark in a word card / quiz (a single tap adds).",
                    "по закладке в карточке слова / тесте (добавить – одиночный тап).",
                ))
                GestureHelpRow(tr("Zoom ×1.5", "Зум ×1.5"), tr(
                    "in extra materials and reference popups; in zoom it also shows furigana (even if turned off in the menu).",
                    "в дополнительных материалах и справках; в увеличении показывает фуригану (даже если она выключена в меню).",
                ))
                GestureHelpRow(tr("Reset statistics", "Сброс статистики"), tr(
                    "by «History» / «Score» in the quiz (tap again to confirm).",
                    "по «История» / «Счёт» в тесте (ещё раз – подтвердить).",
                ))

                GestureHelpSection(tr("Long press", "Долгое удержание"))
                GestureHelpRow(tr("Word menu", "Меню слова"), tr(
                    "on a row in the dictionary: favorites, speak, copy, hide from the quiz.",
                    "на строке словаря: избранное, озвучка, копирование, скрыть из теста.",
                ))
                GestureHelpRow(tr("Choose a list", "Выбор списка"), tr(
                    "on the bookmark chip in the quiz – which list to draw words from.",
                    "на чипе закладки в тесте – из какого списка брать слова.",
                ))
                GestureHelpRow(tr("Re-download the dictionary", "Перекачать словарь"), tr(
                    "hold «Dictionary version» in the settings for 5 seconds – an emergency reset if the base got out of sync.",
                    "удержать «Версия словаря» в настройках 5 секунд – аварийный сброс, если база разошлась с сервером.",
                ))

                GestureHelpSection(tr("Swipe", "Свайп"))
                GestureHelpRow(tr("Switch tabs", "Листание вкладок"), tr(
                    "Dictionary · Theory · Quiz · Reading · Favorites.",
                    "Словарь · Теория · Тест · Чтение · Избранное.",
                ))

                GestureHelpSection(tr("Sections", "Разделы"))
                // Tab labels here come from the shared strings where they exist, so renaming a tab
                // there also changes it in this help. The Reading and State labels are written
                // inline and must be kept in step by hand.
                GestureHelpRow(s.tabDictionary, tr(
                    "search by kanji, kana, romaji or meaning; a conjugated form finds the dictionary one.",
                    "поиск по канзи, кане, ромадзи и переводу; спрягаемая форма находит словарную.",
                ))
                GestureHelpRow(s.tabGrammar, tr(
                    "grammar reference with examples; mark a lesson as studied to get it into the quiz.",
                    "справочник с примерами; отметьте урок изученным – он попадёт в тест.",
                ))
                GestureHelpRow(s.tabQuiz, tr(
                    "three sections: conjugation, grammar, vocabulary; due repetitions come first.",
                    "три раздела: спряжение, грамматика, лексика; созревшие повторения идут первыми.",
                ))
                GestureHelpRow(tr("Reading", "Чтение"), tr(
                    "Japanese texts by level with translation and furigana; your own text works too.",
                    "японские тексты по уровню с переводом и фуриганой; свой текст тоже разбирается.",
                ))
                GestureHelpRow(s.tabFavorites, tr(
                    "three lists: favorites, for review, learned.",
                    "три списка: избранные, для повторения, выученные.",
                ))
                GestureHelpRow(tr("State", "Состояние"), tr(
                    "the chart icon in the header: coverage, problem items, load ahead.",
                    "иконка с графиком в шапке: покрытие, проблемные слова, нагрузка вперёд.",
                ))
                }
            }
        }
    }
}
