package com.example.verbtrainer

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.TextUnit
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import android.widget.Toast
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.detectTapGestures

private const val CARD_HEADER_TINT = false
private const val EXAMPLE_LABEL_CAP = 0.85f

// Question-note animation length and line height. Inline ruby uses its own, taller line height.
private const val NOTE_ANIM_MS = 220
private const val NOTE_LINE_HEIGHT = 1.15f
internal const val NOTE_LINE_HEIGHT_RUBY: Float = 1.65f
private val EXAMPLE_LINE_PAD = 10.dp
/**
 * Measured in sp, unlike its dp neighbours, so this offset scales with the user's font size.
 */
private val EXAMPLE_LINE_TOP = 13.sp
private val JP_TAG_NUDGE = 0.7.dp
internal const val STOP_GLYPH_RATIO = 0.85f

/**
 * A note line: furigana over kanji where the text can be annotated, rendered through
 * [TappableJapaneseText] (inside the mini-card host when a quiz model is given). When
 * [showLabel] is set, a "Note" label toggles the body open and closed.
 *
 * [speakable] adds the karaoke highlight of [rememberSpeechLine]. Off by default.
 *
 * [reserveRubySpace] pads the line by the ruby rise ([rubyRiseFor]) while furigana is shown.
 * Off by default.
 *
 * [small] sets the lines closer (the quiz's help lines); [exampleStyle] mutes the colour, as an
 * example under the note.
 */
@Composable
fun WordNoteLine(
    text: String,
    vm: QuizViewModel?,
    showLabel: Boolean = true,
    fontSize: TextUnit = 13.sp,
    speakable: Boolean = false,
    reserveRubySpace: Boolean = false,
    small: Boolean = false,
    exampleStyle: Boolean = false,
) {
    // The palette's card text colour, else the theme's onSurface.
    val palette = dictPalette(LocalAppTheme.current)
    val lineColor = (palette?.cardText ?: MaterialTheme.colorScheme.onSurface).let { if (exampleStyle) it.copy(alpha = 0.75f) else it }
    // Plain text with kanji gets furigana once the analyser has tokenised it; the plain text
    // shows meanwhile and stays if the annotated result doesn't strip back to it.
    val furi by produceState(text, text) {
        value = text
        // Text that already carries ruby markup is shown as given and never re-annotated.
        if (MorphAnalyzer.stripRuby(text) != text) return@produceState
        // Tokenising runs only when a kanji is present; kana-only or Latin text keeps the plain
        // value.
        val tokens = if (text.any { MorphAnalyzer.isKanji(it) }) MorphAnalyzer.tokenize(text) else null
        if (tokens == null) return@produceState
        val withFuri = MorphAnalyzer.furiganaFor(text, tokens)
        // The annotation is kept only if it adds ruby and strips back to exactly the input, so a
        // tokeniser mismatch can't alter the visible text.
        if (withFuri != text && MorphAnalyzer.stripRuby(withFuri) == text) value = withFuri
    }
    // Ruby shows only when the text carries it and the furigana switch is on.
    val hasRuby = MorphAnalyzer.stripRuby(furi) != furi && LocalShowFurigana.current
    val fontScale = (if (hasRuby) 1.65f else 1.15f) - (if (small) 0.1f else 0f)
    // Ruby is half the body size plus one; 13sp text gives 7.5sp ruby.
    val rubySize = (fontSize.value * 0.5f + 1f).sp
    // With reserveRubySpace, the line is padded by the ruby's rise above it.
    val riseReserve = if (reserveRubySpace && hasRuby) {
        // A negative rise is clamped to zero so the padding never goes negative.
        rubyRiseFor(fontSize, rubySize, 0.dp).coerceAtLeast(0.dp)
    } else {
        0.dp
    }
    val contentInset = if (reserveRubySpace && hasRuby) riseReserve else 0.dp
    val modifier = Modifier.fillMaxWidth().padding(
        start = contentInset, top = riseReserve, end = contentInset,
    )
    // Whether the note body is open; a new text opens it again. Without the label
    // the body always stays open.
    var expanded by remember(text) { mutableStateOf(true) }
    // sp runs from 1 (open) to 0 (closed) over 220ms; without a label the target stays 1, so the
    // body never collapses.
    val sp by animateFloatAsState(
        if (expanded || !showLabel) 1f else 0f, tween(220), label = "noteExpand",
    )
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showLabel) {
            val accent = LocalMenuStyle.current.accent
            Row(
                Modifier.clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    tr("Note", "Примечание"),
                    color = accent,
                    fontSize = 11.sp,
                    lineHeight = 13.sp,
                )
                Spacer(Modifier.width(2.dp))
                Icon(
                    AppIcons.chevronDownTb,
                    if (expanded) tr("Collapse", "Свернуть") else tr("Expand", "Развернуть"),
                    Modifier.size(14.dp).graphicsLayer { rotationZ = (1f - sp) * -90f },
                    accent,
                )
            }
        }
        Column(Modifier.clipToBounds().layout { m, c ->
            val p = m.measure(c)
            // The body reports its height scaled by sp while keeping its full width, and
            // clipToBounds hides the rest; a 200px body at sp 0.5 takes 100px, and at 0 it takes
            // none.
            layout(p.width, (p.height * sp).toInt()) { p.place(0, 0) }
        }.graphicsLayer { alpha = sp }) {
            if (showLabel) Spacer(Modifier.height(2.dp))
            if (vm != null) {
                // The key includes the text, so each distinct note gets its own speech line.
                val line = if (speakable) rememberSpeechLine(furi, "note/$text") else null
                WordMiniCardHost(vm, palette, true, line?.karaoke) { onTapWord ->
                    TappableJapaneseText(
                        furi, fontSize, lineColor, onWordTap = onTapWord,
                        lineHeightFactor = fontScale, modifier = modifier,
                    )
                }
            } else {
                TappableJapaneseText(
                    furi, fontSize, lineColor,
                    lineHeightFactor = fontScale, modifier = modifier,
                )
            }
        }
    }
}

/** Зазор между концом слова и кнопкой воспроизведения. */
private val SPEAK_BESIDE_GAP = 4.dp

/**
 * Смещение кнопки воспроизведения от центра слова, чтобы она сидела
 * *сразу за* словом, а не на нём: половина ширины слова + зазор + половина
 * размера кнопки. Ширина слова передаётся измеренной, в пикселях.
 */
@Composable
public fun speakBesideOffset(wordWidthPx: Int, buttonSize: Dp): Dp =
  with(LocalDensity.current) { (wordWidthPx / 2).toDp() } + SPEAK_BESIDE_GAP + buttonSize / 2

/**
 * Кнопка воспроизведения/остановки японского текста, по умолчанию 22dp.
 * [tint] — цвет иконки. Если синтез речи недоступен, ничего не рисуется.
 */
@Composable
fun SpeakButton(
  text: String,
  tint: Color,
  size: Dp = 22.dp,
  modifier: Modifier = Modifier
) {
  if (!JapaneseTts.available) return
  // Read once, so icon, icon size and description always agree.
  val speaking = JapaneseTts.isSpeaking(text)
  // The tap area stays the full size square while the smaller stop icon shows: at 22dp the icon is
  // 22 × 0.85 = 18.7dp.
  Box(
    modifier = modifier.size(size).clickable { JapaneseTts.toggleSpeak(text) },
    contentAlignment = Alignment.Center
  ) {
    Icon(
      // Во время воспроизведения показываем «стоп», иначе — «воспроизвести».
      imageVector = if (speaking) AppIcons.stop else AppIcons.play,
      contentDescription = if (speaking) tr("Stop", "Остановить") else tr("Play", "Воспроизвести"),
      // Квадрат остановки рисуется чуть меньше треугольника.
      modifier = Modifier.size(if (speaking) size * 0.85f else size),
      tint = tint
    )
  }
}

/**
 * Кнопка воспроизведения фразы карточки с отступом 6dp после неё.
 * Если синтез речи недоступен, ничего не рисуется.
 */
@Composable
fun CardSpeaker(text: String) {
  // Checked here too, so the 6dp spacer is also skipped when speech synthesis is unavailable;
  // relying only on SpeakButton's check would leave an empty gap.
  if (!JapaneseTts.available) return
  val p = dictPalette(LocalAppTheme.current)
  // If dictPalette gives null for the current theme, the theme's onSurfaceVariant is used.
  val tone = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
  SpeakButton(
    text = text,
    // Вторичный цвет, а не `primary`.
    tint = tone,
    size = 22.dp,
    // Небольшой сдвиг вниз на 3dp.
    modifier = Modifier.offset(y = 3.dp)
  )
  Spacer(Modifier.width(6.dp))
}

// Looks up the onomatopoeia entry and the keigo, iji, wasei and yoji-kotowaza matches
// for a word, and shows each one found as a card block, separated by a divider and spacer.
@Composable
fun OnoCardSection(
    vm:       QuizViewModel,
    word:     String,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // Starts as null and is re-run whenever word changes, cancelling any lookup still running for
    // the previous word; the lookup runs on the IO dispatcher to keep it off the main thread.
    val onoCard by produceState<Pair<OnoEntry, OnomatopoeiaData>?>(null, word) {
        value = withContext(Dispatchers.IO) { findOnoEntry(ctx, word) }
    }
    // The other lookups run synchronously on the composition thread and are recomputed only when
    // word changes.
    val keigoHits = remember(word) { Keigo.matches(word) }
    val ijiHits   = remember(word) { IjiDoukun.matches(word) }
    val waseiCard = remember(word) { WaseiEigo.matches(word) }
    val yojiHit   = remember(word) { YojiKotowaza.matches(word) }

    // While the lookup is pending onoCard is still null, so if no other match exists nothing is
    // drawn until it completes.
    if (onoCard == null && keigoHits.isEmpty() && ijiHits.isEmpty() && waseiCard == null && yojiHit == null) return

    Column(modifier = modifier) {
        onoCard?.let { (entry, data) ->
            CardInsertDivider()
            OnoCardBlock(vm, entry, data)
        }
        if (keigoHits.isNotEmpty()) {
            // A gap is added only when an earlier block was drawn, so the first visible block
            // never starts with a spacer.
            if (onoCard != null) Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            KeigoCardBlock(vm, keigoHits)
        }
        if (ijiHits.isNotEmpty()) {
            // Each condition lists every block above it; a new block inserted earlier must be
            // added to all the later conditions.
            if (onoCard != null || keigoHits.isNotEmpty()) Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            IjiCardBlock(vm, ijiHits)
        }
        waseiCard?.let {
            if (onoCard != null || keigoHits.isNotEmpty() || ijiHits.isNotEmpty())
                Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            WaseiCardBlock(vm, it)
        }
        yojiHit?.let {
            if (onoCard != null || keigoHits.isNotEmpty() || ijiHits.isNotEmpty() || waseiCard != null)
                Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            YojiCardBlock(vm, it)
        }
    }
}

@Composable
fun CardInsertDivider() {
    // The palette may be null, in which case the Material outline colour is used.
    val p = dictPalette(LocalAppTheme.current)
    HorizontalDivider(
        modifier = Modifier.padding(bottom = 4.dp),
        thickness = 1.dp,
        color     = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant,
    )
}

@Composable
private fun DictionaryBrowseEntryCardView(
    entry: DictionaryEntry,
    onEntryClick: (DictionaryEntry) -> Unit,
) {
    val p = dictPalette(LocalAppTheme.current)
    val cardBg = if (p != null) p.cardBg else MaterialTheme.colorScheme.surface
    val borderColor = if (p != null) p.cardBorder else MaterialTheme.colorScheme.outlineVariant
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, borderColor),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Single row: "word | short meaning"
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally),
            ) {
                // A blank lemma falls back to the kanji form, and a blank gloss falls back to the
                // entry-type label.
                val headword = entry.lemma.ifBlank { entry.kanji }
                val short = entry.gloss.trim().ifBlank { entryTypeLabel(entry) }
                // Collapses runs of whitespace, including newlines, so "to  eat\n(food)" becomes
                // "to eat (food)" and fits the single-line header.
                val compactGloss = short.replace("\\s+".toRegex(), " ").trim()
                Text(
                    text = "$headword | $compactGloss",
                    fontSize = 18.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    maxLines = 3,
                    softWrap = true,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Word relations directly under the headword block
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Word relations",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = BODY_TS.sp,
                )
                IconButton(
                    onClick = { onEntryClick(entry) },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                        contentDescription = "Open word relations",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}

@Composable
private fun ExpandableCardSection(
    title: String,
    content: @Composable () -> Unit,
) {
    // Defaults to expanded; the flag survives configuration changes and is kept per title, so a
    // new title starts expanded again.
    var expanded by rememberSaveable(title) { mutableStateOf(true) }
    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the title text beside it labels the clickable
            // row.
            Icon(
                imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                tint               = MaterialTheme.colorScheme.primary,
                modifier           = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(title, fontSize = BODY_TS.sp, fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Collapsing removes the content from composition rather than hiding it.
        if (expanded) content()
    }
}

/**
 * Maps a grammar question to a verb-forms key, or null when it has none.
 */
private fun appVerbFormsKeyForGrammarQuestion(q: GrammarQuestion): String? = when {
    // The stem-key check comes first, so it wins even when sourceWord also matches.
    q.stemKey == "ungodan_rol_rou_polite_adverbptc" ->
        GOLDEN_WORD
    q.sourceWord == KOBUN_GOD_WORD ->
        KOBUN_GOD_WORD
    else -> null
}

/** Example sentence with its reading and its RU / EN translations. */
@Composable
fun ExampleBlock(
    jp: String,
    ru: String?,
    en: String?,
    furi: String? = null,
    vm: QuizViewModel? = null,
) {
    val palette = dictPalette(LocalAppTheme.current)
    var autoFuri by remember(jp) { mutableStateOf<String?>(null) }
    // A blank stored reading counts as none, so derivation can still run.
    val baseFuri = furi?.takeIf { !it.isBlank() }

    // Without a stored reading, derive one from the morphological analyzer,
    // but only if it round-trips back to the original sentence.
    LaunchedEffect(jp, baseFuri) {
        // Clear first so an earlier derived reading never lingers when this run returns early or
        // rejects its result.
        autoFuri = null
        // Sentences without kanji need no reading.
        if (baseFuri != null || jp.isBlank() || !jp.any { MorphAnalyzer.isKanji(it) }) return@LaunchedEffect
        val tokens = MorphAnalyzer.tokenize(jp) ?: return@LaunchedEffect
        val ruby = MorphAnalyzer.furiganaFor(jp, tokens)
        // Accept only a result that adds markup and whose stripped text equals jp exactly, so the
        // shown sentence is never altered.
        if (ruby != jp && MorphAnalyzer.stripRuby(ruby) == jp) {
            autoFuri = ruby
        }
    }

    val shownFuri = baseFuri ?: autoFuri
    val hasFuri = shownFuri != null
    val accent = LocalMenuStyle.current.accent.copy(alpha = 0.5f)
    // Vertical centre of the "Example" label; negative until it has been laid out.
    var labelMidY by remember { mutableStateOf(-1f) }
    val labelPadPx = with(LocalDensity.current) { 2.dp.toPx() }

    Box(
        Modifier
            .fillMaxWidth()
            .drawBehind {
                // No line is drawn until the label is laid out; after that it runs from the
                // label's middle to the bottom.
                if (labelMidY >= 0f) {
                    drawLine(
                        accent,
                        Offset(0f, labelMidY),
                        Offset(0f, size.height),
                        strokeWidth = 2.dp.toPx(),
                    )
                }
            }
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = EXAMPLE_LINE_PAD, top = 2.dp, bottom = 2.dp)
        ) {
            Text(
                tr("Example", "Пример"),
                fontSize = EXAMPLE_LABEL_SP,
                color = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                onTextLayout = { labelMidY = labelPadPx + it.size.height / 2f },
            )
            Spacer(Modifier.height(3.dp))
            if (vm != null) {
                // Speech uses the reading when one exists, else the plain sentence.
                val line = rememberSpeechLine(shownFuri ?: jp, jp)
                val speaking = line.speaking
                WordMiniCardHost(vm, palette, karaoke = line.karaoke) { onSelect ->
                    JpExampleRow(hasFuri, jp, shownFuri, palette, onSelect, line::toggle, speaking)
                }
            } else {
                JpExampleRow(hasFuri, jp, shownFuri, palette, null)
            }
            if (!ru.isNullOrBlank()) {
                Spacer(Modifier.height(3.dp))
                RuEnLine("RU", ru, false, false, false)
            }
            if (!en.isNullOrBlank()) {
                Spacer(Modifier.height(1.dp))
                RuEnLine("EN", en, false, false, false)
            }
        }
    }
}

private val EXAMPLE_LINE_W = 2.dp     // line thickness
private val EXAMPLE_LABEL_SP = 11.sp     // example label font size
private val EXAMPLE_LINE_BOTTOM = 4.dp      // small gap from the example text bottom
// Play icon a shade below the word/meaning baselines; negative values sit it a bit
// higher.
private val PLAY_BASELINE_NUDGE = 1.dp

// Vertical line beside the example block: from the label's top (or a fixed top until
// the label is measured) down to the text bottom.
private fun DrawScope.drawExampleLine(color: Color, labelBaseline: MutableState<Float>) {
    val top = if (labelBaseline.value > 0f)
        // Zero means the label is not measured yet. The top sits about 0.85 of the label font size
        // above its baseline, near the cap top. For example, at 1x density a baseline at 40px
        // gives a top of 40 − 9.35 = 30.65px.
        labelBaseline.value - EXAMPLE_LABEL_SP.toPx() * 0.85f
    else EXAMPLE_LINE_TOP.toPx()
    val bottom = size.height - EXAMPLE_LINE_BOTTOM.toPx()
    // A block shorter than the top plus the bottom gap would give a negative height, so no line is
    // drawn.
    if (bottom > top) {
        drawRect(color, topLeft = Offset(0f, top),
            size = Size(EXAMPLE_LINE_W.toPx(), bottom - top))
    }
}

// Stores the label's first baseline, shifted by [offset], for drawExampleLine.
private fun storeLabelBaseline(offset: Float, labelBaseline: MutableState<Float>, layout: TextLayoutResult) {
    labelBaseline.value = layout.firstBaseline + offset
}

@Composable
private fun exampleWordTapRow(
    speaking: Boolean, primary: String, secondary: String,
    palette: DictPalette, line: SpeechLine, compact: Boolean,
    onWordTap: (String, Int, String?) -> Unit
) {
    // Remembered per line so recompositions reuse one onClick.
    val doSpeak = remember(line) { { line.toggle() } }
    JpExampleRow(speaking, primary, secondary, palette, onWordTap, doSpeak, compact)
}

// Speak/stop button: an 18dp-wide clickable slot as tall as the text line, with the
// icon centered inside.
@Composable
fun JpSpeakTrailing(
    speaking: Boolean, tint: Color, baseSize: TextUnit = 14.sp, onClick: () -> Unit
) {
    // The slot is 1.6× the font size tall. The default 14sp gives 22.4sp, converted to dp.
    val target = with(LocalDensity.current) { (baseSize.value * 1.6f).sp.toDp() }
    val interactionSource = remember { MutableInteractionSource() }
    Box(modifier = Modifier
        .size(width = 18.dp, height = target)
        .offset(y = PLAY_BASELINE_NUDGE)
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center) {
        val icon = if (speaking) AppIcons.stop else AppIcons.play
        val desc = if (speaking)
            tr("Stop", "Остановить") else tr("Play", "Воспроизвести")
        val iconModifier = Modifier.size(
            if (speaking) 15.dp * 0.85f else 15.dp)
        Icon(imageVector = icon, contentDescription = desc,
            modifier = iconModifier, tint = tint)
    }
}

// Trailing speak button for reference rows; null when there is no text to speak.
fun refSpeakTrailing(
    text: String, plan: List<SpeechChunk>, speaking: Boolean,
    tint: Color, baseSize: TextUnit
): (@Composable () -> Unit)? {
    if (text.isBlank()) return null
    return {
        // Tapping while speaking stops playback.
        val onClick = remember(speaking, plan, text) {
            {
                if (speaking) JapaneseTts.stop()
                else JapaneseTts.speakAll(plan.map { it.text }, text)
                // Unit keeps the lambda typed () -> Unit whatever each branch returns.
                Unit
            }
        }
        JpSpeakTrailing(speaking, tint, baseSize, onClick)
    }
}

/**
 * The state never changes after it is provided, so a static local suits it; a null default lets
 * SuggestEnvelope tell whether a scaffold is present.
 */
private val LocalSuggest = staticCompositionLocalOf<SuggestState?> { null }

/** Provides the suggestion state to [content] so [SuggestEnvelope] can open the correction form. */
@Composable
fun SuggestScaffold(onOpenForm: () -> Unit, content: @Composable () -> Unit) {
  // Kept from the first composition only, so a different onOpenForm passed on a later
  // recomposition is never used.
  val state = remember { SuggestState(onOpenForm) }
  CompositionLocalProvider(LocalSuggest provides state) {
    Box(
      Modifier
        .fillMaxWidth()
        .pointerInput(Unit) {}
    ) {
      content()
    }
  }
}

/**
 * Envelope icon on a card header that opens the correction form.
 */
@Composable
fun SuggestEnvelope() {
  // Outside SuggestScaffold there is no LocalSuggest, so the envelope is simply absent there.
  val suggest = LocalSuggest.current ?: return
  val icon = AppIcons.mailBorder
  val desc = tr("suggest a correction", "предложить правку")

  Icon(
	icon,
	desc,
	modifier = Modifier
	  .offset(y = 3.dp)
	  .size(22.dp)
	  .clickable { suggest.onOpenForm() },
	tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.75f),
  )
}

@Composable
fun FavStar(
    isFav: Boolean,
    size: Dp,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    val toast = LocalToaster.current
    val addedMsg  = tr("Added to favorites", "Добавлено в избранное")
    val removedMsg = tr("Removed from favorites", "Убрано из избранного")
    val isFavHintUi  = tr("Double-tap to remove from favorites", "Двойной тап – убрать из избранного")
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Icon(
            if (isFav) AppIcons.bookmark else AppIcons.bookmarkBorder,
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .pointerInput(isFav) {
                    // The pointerInput key is isFav, so this detector restarts when the state
                    // flips; otherwise the handlers would keep the first isFav value. Because
                    // onDoubleTap is set, onTap fires only after the double-tap window passes.
                    detectTapGestures(
                        onTap = {
                            if (!isFav) {
                                onAdd()
                                toast(addedMsg)
                            } else {
                                // On a favorite, a single tap only shows the hint, so removal
                                // always takes a double tap.
                                toast(isFavHintUi)
                            }
                        },
                        onDoubleTap = {
                            if (isFav) {
                                onRemove()
                                toast(removedMsg)
                            }
                        }
                    )
                },
            tint = when {
                isFav -> Color(0xFFF5A623)
                else  -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}

/**
 * Ratings of 7 and up, 5–6, 3–4 and below 3 (zero and negatives included) each get their own
 * color; 6 gets the second.
 */
private fun Int.colorForRating(): Color = when {
    this >= 7 -> Color(0xFF2E7D32)
    this >= 5 -> Color(0xFFF5C518)
    this >= 3 -> Color(0xFFEF6C00)
    else      -> Color(0xFFC62828)
}

@Composable
fun RatingBadge(rating: Int) {
}
