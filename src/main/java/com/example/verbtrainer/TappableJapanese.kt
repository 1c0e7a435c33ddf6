/*
 * Renders multi-line Japanese text with ruby readings and tappable words, and splits the same text
 * into speech chunks that drive karaoke highlighting. Each line is parsed by vqTapParse into
 * tokens whose offsets index the plain line without readings; taps, emphasis, word marks,
 * selections and speech chunks all use those offsets. TappableJapaneseText picks per line between
 * a token-by-token FlowRow and PlainJapaneseLine, which builds one styled string and maps taps
 * through its text layout. The active selection comes from LocalJpSelection, and
 * karaokeSelectionFor turns the JapaneseTts chunk index and range into such a selection, so speech
 * plans and rendering must parse lines the same way.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tappable Japanese text: ruby readings with a progressive reveal, per-word taps,
 * selection and karaoke highlighting, emphasis and background marks.
 */

// ── Karaoke glow tunables.
private const val KARAOKE_GLOW_ALPHA = 0.25f
/**
 * The glow fades from KARAOKE_GLOW_ALPHA at its centre to this alpha at 60% of the radius, then to
 * fully transparent at the edge.
 */
private const val KARAOKE_GLOW_ALPHA_MID = 0.10f
/**
 * The padding is added to half the glyph width to get the glow radius; the drop moves the glow
 * centre down below the glyph centre.
 */
private val KARAOKE_GLOW_PAD: Dp = 5.dp
private val KARAOKE_GLOW_DROP: Dp = 1.dp

// ── Tint blended into tappable kanji.
private val TAPPABLE_TINT = Color(0xFF0B3A6B)
/**
 * Used when the card background's luminance is below 0.5, so tappable kanji stay readable on dark
 * cards.
 */
private val TAPPABLE_TINT_DARK = Color(0xFF8AB4F8)
/**
 * lerp at 0.8 makes the tinted colour 80% tint and 20% base colour.
 */
private const val TAPPABLE_TINT_AMOUNT = 0.8f

/** Delay before the mini card shows, in ms. */
const val MINI_CARD_DELAY_MS: Long = 400L

/**
 * Null by default, meaning nothing is selected; a provided selection only affects lines whose
 * plain text equals its plain text.
 */
val LocalJpSelection: ProvidableCompositionLocal<JpSelection?> = compositionLocalOf { null }

/**
 * Composable because it reads LocalAppTheme and MaterialTheme; a dark card background such as
 * luminance 0.1 picks TAPPABLE_TINT_DARK before blending.
 */
@Composable
fun tappableColor(base: Color): Color {
    // Pick the tint by the luminance of the card background (dictionary palette if any,
    // else the Material surface).
    val p = dictPalette(LocalAppTheme.current)
    val canvas = p?.cardBg ?: MaterialTheme.colorScheme.surface
    val tint = if (canvas.luminance() < 0.5f) TAPPABLE_TINT_DARK else TAPPABLE_TINT
    return lerp(base, tint, TAPPABLE_TINT_AMOUNT)
}

/** Longest speech chunk, in chars, when no sentence end comes first. */
private const val TTS_CHUNK_LIMIT = 3000

/** Parses a ruby line into tokens with their offsets in the plain text. */
private fun vqTapParse(line: String): VqTapLine {
    // Collects the plain text; each token's offset is the builder length before its own text is
    // appended.
    val sb = StringBuilder()
    // Offsets are cumulative lengths of earlier token texts, readings excluded: tokens "食" (with a
    // reading) and "べる" get offsets 0 and 1 in plain "食べる".
    val tokens = vqParseRuby(line).map { t ->
        VqTapTok(t.text, t.reading, t.bold, sb.length).also { sb.append(t.text) }
    }
    return VqTapLine(tokens, sb.toString())
}

/** The plain text of a ruby line, without readings. */
fun jpPlainLine(line: String): String = vqTapParse(line).plain

/**
 * Cuts each line's plain text into chunks that end at a sentence end, together with its closing
 * quotes, or at TTS_CHUNK_LIMIT characters; each chunk keeps its whole plain line and start offset
 * so spoken ranges can be mapped back onto that line.
 */
fun buildSpeechPlan(rendered: String): List<SpeechChunk> {
    val out = mutableListOf<SpeechChunk>()
    for (ln in rendered.split("\n")) {
        val plain = jpPlainLine(ln)
        if (plain.isBlank()) continue
        // buf[0] is the start of the pending chunk; the local flush reads and advances it.
        var buf = IntArray(1)
        fun flush(end: Int) {
            // Nothing is pending, so no empty chunk is made.
            if (end <= buf[0]) return
            val chunk = plain.substring(buf[0], end)
            // Blank pieces are dropped, yet buf still moves to end, so later offsets stay exact.
            if (chunk.isNotBlank()) out.add(SpeechChunk(plain, buf[0], chunk))
            buf[0] = end
        }
        var i = 0
        while (i < plain.length) {
            val c = plain[i]
            // Example "はい。「そう。」ね": the '。' at 2 flushes "はい。"; the '。' at 6 takes the '」' at 7
            // along and flushes "「そう。」"; the final flush adds "ね".
            if (isSentenceEnd(c)) {
                // Keep closing quotes/brackets with this sentence.
                while (i + 1 < plain.length && "」』）)”\"".contains(plain[i + 1])) i++
                flush(i + 1)
            } else if (i + 1 - buf[0] >= TTS_CHUNK_LIMIT) {
                // Without a sentence end, a chunk is cut as soon as its length reaches
                // TTS_CHUNK_LIMIT characters.
                flush(i + 1)
            }
            i++
        }
        // Whatever follows the last sentence end becomes the line's final chunk.
        flush(plain.length)
    }
    return out
}

private fun isSentenceEnd(c: Char) = c == '。' || c == '！' || c == '？' || c == '!' || c == '?'

/** The karaoke selection for the chunk being spoken under [tag], or null (also while the
 * voice needs the network). */
@Composable
fun karaokeSelectionFor(plan: List<SpeechChunk>, tag: String): JpSelection? {
    // Returns null unless this tag is the one being spoken and both the chunk index and the range
    // exist.
    if (JapaneseTts.voiceNeedsNetwork) return null
    if (JapaneseTts.speakingTag != tag) return null
    val chunk = plan.getOrNull(JapaneseTts.spokenIndex) ?: return null
    val r = JapaneseTts.spokenRange ?: return null
    // spokenRange is relative to the chunk text; adding chunk.offset moves it into plain-line
    // offsets, e.g. offset 8 and range 1..2 give 9..10, with the karaoke flag on.
    return JpSelection(chunk.plainLine, (chunk.offset + r.first..chunk.offset + r.last), true)
}

/**
 * The plan is rebuilt only when text or tag changes.
 */
@Composable
fun rememberSpeechLine(text: String, tag: String): SpeechLine =
    remember(text, tag) { SpeechLine(buildSpeechPlan(text), tag) }

// ═════════════════════════════════════════════════════════════════════════
// Karaoke glow: a soft radial glow at the centre of each lit letter in the
// range, drawn behind the text.
// ═════════════════════════════════════════════════════════════════════════

private fun vqKaraokeLit(ch: Char): Boolean = ch.isLetterOrDigit()

/**
 * Draws one square radial gradient per lit character in range, centred on the glyph box; positions
 * past the text, unlit characters and boxes that throw are skipped.
 */
private fun DrawScope.drawKaraokeGlow(
    layout: TextLayoutResult,
    range: IntRange,
    color: Color,
) {
    val padPx = KARAOKE_GLOW_PAD.toPx()
    val dropPx = KARAOKE_GLOW_DROP.toPx()
    // The layout's own text is indexed, so range positions must be offsets into whatever text the
    // layout measured.
    val text = layout.layoutInput.text.text
    for (pos in range) {
        if (text.getOrNull(pos)?.let(::vqKaraokeLit) != true) continue
        val box = runCatching { layout.getBoundingBox(pos) }.getOrNull() ?: continue
        val w = box.right - box.left
        // Only the glyph width sets the radius: a 20 px glyph with 5 dp padding at density 2 gets
        // radius 20 px and a 40 px square.
        val radius = w / 2f + padPx
        val center = Offset(box.center.x, box.center.y + dropPx)
        drawRect(
            brush = Brush.radialGradient(
                0.0f to color.copy(alpha = KARAOKE_GLOW_ALPHA),
                0.6f to color.copy(alpha = KARAOKE_GLOW_ALPHA_MID),
                1.0f to color.copy(alpha = 0f),
                center = center,
                radius = radius,
            ),
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2f, radius * 2f),
        )
    }
}

// ═════════════════════════════════════════════════════════════════════════
// The renderer
// ═════════════════════════════════════════════════════════════════════════

/**
 * Japanese text with ruby readings and tappable words. Lines with readings (unless
 * justified), lines followed by a [trailing] slot and empty lines render token by token
 * in a FlowRow; all other lines go through [PlainJapaneseLine].
 */
@Composable
fun TappableJapaneseText(
    text: String,
    baseSize: TextUnit,
    color: Color,
    onWordTap: ((word: String, startIndex: Int, reading: String?) -> Unit)? = null,
    tapKanjiOnly: Boolean = false,
    center: Boolean = false,
    bold: Boolean = false,
    lineHeightFactor: Float = 1.6f,
    justify: Boolean = false,
    emphasize: String? = null,
    markAccent: Boolean = false,
    tintKanji: Boolean = true,
    wordMarks: Map<String, List<Pair<IntRange, Color>>> = emptyMap(),
    modifier: Modifier = Modifier,
    showFurigana: Boolean? = null,
    wrapWidth: Boolean = false,
    rubyExtraRise: Dp = 0.dp,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Readings show fully when furigana is on, else follow the shared reveal amount.
    val furigana = showFurigana ?: LocalShowFurigana.current
    // reveal is used directly as the ruby alpha; at zero or below the reading Text is not composed
    // at all.
    val reveal = if (furigana) 1f else LocalFuriganaReveal.current
    val selection = LocalJpSelection.current
    val accent = LocalMenuStyle.current.accent

    // Ruby at half size plus 1 sp; line height from the factor.
    val rubySize = (baseSize.value * 0.5f + 1f).sp
    val rubySpacing = (baseSize.value * lineHeightFactor).sp
    val rubyRise = rubyRiseFor(baseSize, rubySize, rubyExtraRise)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (center) Alignment.CenterHorizontally else Alignment.Start,
    ) {
        // Each line is parsed and routed on its own; trailing content is only attached to the last
        // one.
        val lines = text.split("\n")
        lines.forEachIndexed { index, ln ->
            val parsed = vqTapParse(ln)
            // A line counts as having kanji when any token has a reading, whatever its characters
            // are.
            val hasKanji = parsed.tokens.any { it.reading != null }
            // Every occurrence of [emphasize] in the plain line.
            val emphasis = if (!emphasize.isNullOrEmpty()) {
                buildList {
                    // Matches do not overlap because the search resumes at the end of the last
                    // match: "ああ" in "あああ" only marks 0 until 2.
                    var at = parsed.plain.indexOf(emphasize)
                    while (at >= 0) {
                        add(at until at + emphasize.length)
                        at = parsed.plain.indexOf(emphasize, at + emphasize.length)
                    }
                }
            } else emptyList()
            // Marks are looked up by the exact plain text of the line, not by line index.
            val marks = wordMarks[parsed.plain] ?: emptyList()
            // Empty lines take this branch, so PlainJapaneseLine never gets an empty plain line,
            // which its tap code relies on when indexing plain.length - 1.
            if ((hasKanji && !justify) || trailing != null || parsed.plain.isEmpty()) {
                // Token by token, readings above their tokens, trailing after the last line.
                FlowRow(
                    modifier = if (wrapWidth) Modifier else Modifier.fillMaxWidth(),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
                ) {
                    for (tok in parsed.tokens) {
                        val single = tok.text.length == 1
                        // A token is tappable when it has a reading or is one kanji, or one kana
                        // unless tapKanjiOnly; the middle dot U+30FB never is.
                        val tappable = onWordTap != null && (tok.reading != null || single &&
                            (vqIsKanji(tok.text[0]) ||
                                (!tapKanjiOnly && vqIsKana(tok.text[0]) && tok.text[0] != '\u30FB')))
                        val tapMod = if (tappable) {
                            // The click shows no press indication.
                            val source = remember { MutableInteractionSource() }
                            Modifier.clickable(interactionSource = source, indication = null) {
                                // The callback gets the whole plain line and the token's start
                                // offset, not the token text.
                                onWordTap?.invoke(parsed.plain, tok.offset, tok.reading)
                            }
                        } else Modifier
                        // The tint marks only tappable tokens, so it appears only when taps are
                        // enabled.
                        val isGood = tintKanji && onWordTap != null &&
                            (tok.reading != null || single && vqIsKanji(tok.text[0]))
                        // range.last + 1 turns the inclusive selection range into an exclusive end
                        // so it can be compared with the token span [offset, offset + length).
                        val inRun = selection != null && selection.plain == parsed.plain &&
                            tok.offset < selection.range.last + 1 &&
                            selection.range.first < tok.offset + tok.text.length
                        val emphasized = emphasis.any {
                            tok.offset < it.last + 1 && it.first < tok.offset + tok.text.length
                        }
                        // Selection or emphasis wins over the bold accent, which wins over the
                        // tappable tint.
                        val tokColor = when {
                            inRun || emphasized -> accent
                            markAccent && tok.bold -> accent
                            isGood -> tappableColor(color)
                            else -> color
                        }
                        val weight = when {
                            tok.bold || bold || inRun -> FontWeight.Bold
                            emphasized -> FontWeight.SemiBold
                            else -> FontWeight.Normal
                        }
                        // The layout is stored only while the token is selected; the glow draws
                        // from it on a later pass.
                        var tokLayout by remember(tok.text) { mutableStateOf<TextLayoutResult?>(null) }
                        // The glow covers every lit character of the token, even when the
                        // selection covers only part of it.
                        val glowMod = if (inRun && selection != null && selection.karaoke) {
                            Modifier.drawBehind {
                                tokLayout?.let { drawKaraokeGlow(it, tok.text.indices, accent) }
                            }
                        } else Modifier
                        // Only the first overlapping mark applies, and its background fills the
                        // whole token.
                        val markMod = marks.firstOrNull { (r, _) ->
                            tok.offset < r.last + 1 && r.first < tok.offset + tok.text.length
                        }?.let { Modifier.background(it.second) } ?: Modifier
                        val tokMod = glowMod.then(markMod)
                        // In a selected word, characters that don't light up keep their resting style.
                        val tokText = if (inRun && tok.text.any { !vqKaraokeLit(it) }) {
                            buildAnnotatedString {
                                append(tok.text)
                                tok.text.forEachIndexed { i, c ->
                                    if (!vqKaraokeLit(c)) {
                                        addStyle(
                                            SpanStyle(
                                                color = if (markAccent && tok.bold) accent else color,
                                                fontWeight = if (tok.bold || bold) FontWeight.Bold else FontWeight.Normal,
                                            ),
                                            i, i + 1,
                                        )
                                    }
                                }
                            }
                        } else AnnotatedString(tok.text)
                        // Tokens with a reading are wrapped in a Box so the reading can sit on top
                        // of them.
                        val reading = tok.reading
                        if (reading == null) {
                            Text(
                                tokText, modifier = tapMod.then(tokMod), color = tokColor, fontSize = baseSize,
                                fontWeight = weight, lineHeight = rubySpacing,
                                onTextLayout = { if (inRun) tokLayout = it },
                            )
                        } else {
                            Box(tapMod, contentAlignment = Alignment.TopCenter) {
                                Text(
                                    tok.text, modifier = tokMod, color = tokColor, fontSize = baseSize,
                                    fontWeight = weight, lineHeight = rubySpacing,
                                    onTextLayout = { if (inRun) tokLayout = it },
                                )
                                // The reading is lifted by rubyRise; offset does not change
                                // measured size, so the line height from lineHeightFactor has to
                                // leave room for it.
                                if (reveal > 0f) {
                                    Text(
                                        reading,
                                        modifier = Modifier.align(Alignment.TopCenter)
                                            .offset(y = -rubyRise)
                                            .graphicsLayer { alpha = reveal },
                                        color = if (inRun) accent else color.copy(alpha = 0.85f),
                                        fontSize = rubySize, fontWeight = weight, lineHeight = rubySize,
                                    )
                                }
                            }
                        }
                    }
                    // Placed inside the last line's FlowRow, so trailing content wraps right after
                    // the last token.
                    if (trailing != null && index == lines.lastIndex) trailing()
                }
            } else {
                // Only lines without readings, or any line when justify is on, reach this call.
                PlainJapaneseLine(
                    parsed, baseSize, rubySpacing, color, accent,
                    selection, onWordTap, tapKanjiOnly, center, bold, justify,
                    rubySize, rubyRise, reveal,
                    wrapWidth,
                    markAccent = markAccent,
                    tintKanji = tintKanji,
                    marks = marks,
                )
            }
        }
    }
}

/** The ruby reading covering the tapped char offset, or null. */
private fun vqRubyReadingAt(parsed: VqTapLine, offset: Int): String? =
    parsed.tokens.firstOrNull { it.reading != null && offset >= it.offset && offset < it.offset + it.text.length }?.reading

// ── single-text lines ────────────────────────────────────────────────────

/** One line drawn as a single styled text: selection, bold, accent marks, tappable-kanji
 *  tint and background marks. Taps map to characters through the text layout. */
@Composable
private fun PlainJapaneseLine(
    parsed: VqTapLine,
    baseSize: TextUnit, lineH: TextUnit, color: Color, selColor: Color,
    selection: JpSelection?,
    onWordTap: ((String, Int, String?) -> Unit)?,
    tapKanjiOnly: Boolean, center: Boolean, forceBold: Boolean,
    justify: Boolean,
    rubySize: TextUnit = baseSize, rubyRise: Dp = 0.dp,
    reveal: Float = 0f,
    wrapWidth: Boolean = false,
    markAccent: Boolean = false,
    tintKanji: Boolean = true,
    marks: List<Pair<IntRange, Color>> = emptyList(),
) {
    // A selection for another line is ignored.
    val sel = selection?.takeIf { it.plain == parsed.plain }

    val annotated = buildAnnotatedString {
        for (tok in parsed.tokens) {
            // Same half-open overlap test as in the FlowRow path.
            val inRun = sel != null && tok.offset < sel.range.last + 1 && sel.range.first < tok.offset + tok.text.length
            // Unlike the FlowRow path, tokens with readings are not tinted here; only single kanji
            // are.
            val isGood = tintKanji && onWordTap != null && tok.text.length == 1 && vqIsKanji(tok.text[0])
            val tokColor = when {
                inRun -> selColor
                markAccent && tok.bold -> selColor
                isGood -> tappableColor(color)
                else -> color
            }
            val weight = when {
                tok.bold || forceBold -> FontWeight.Bold
                inRun -> FontWeight.Bold
                else -> FontWeight.Normal
            }
            // Styles are per character, but every character is still appended once, so string
            // offsets keep matching plain offsets.
            if (inRun && tok.text.any { !vqKaraokeLit(it) }) {
                // Selected word: only the lit chars take the selection style, the rest keep
                // their resting colour and weight.
                for (c in tok.text) {
                    val lit = vqKaraokeLit(c)
                    val cc = when {
                        lit -> tokColor
                        markAccent && tok.bold -> selColor
                        else -> color
                    }
                    val cw = when {
                        lit -> weight
                        tok.bold || forceBold -> FontWeight.Bold
                        else -> FontWeight.Normal
                    }
                    withStyle(SpanStyle(color = cc, fontWeight = cw)) { append(c) }
                }
                continue
            }
            // The styled text's length stays equal to the plain line's, which the mark spans and
            // tap offsets depend on.
            withStyle(SpanStyle(color = tokColor, fontWeight = weight)) { append(tok.text) }
        }
    }

    // Marks as background spans over the styled text.
    val finalText = if (marks.isNotEmpty()) {
        // Mark ranges are inclusive and clamped to the text: 2..4 on a 3-char line styles only [2,
        // 3); ranges empty after clamping are skipped.
        AnnotatedString.Builder(annotated).apply {
            for ((m, bg) in marks) {
                val s = m.first.coerceAtLeast(0)
                val e = (m.last + 1).coerceAtMost(annotated.length)
                if (e > s) addStyle(SpanStyle(background = bg), s, e)
            }
        }.toAnnotatedString()
    } else annotated

    // Filled by onTextLayout and reset when the plain line changes; taps and the glow do nothing
    // until it is set.
    var layout by remember(parsed.plain) { mutableStateOf<TextLayoutResult?>(null) }
    // Lines with Cyrillic or Latin letters use the app locale, all others Japanese.
    val lang = if (parsed.plain.any {
            // A single Cyrillic or Latin letter anywhere in the line switches the whole line to
            // the app locale.
            it in "абвгдежзийклмнопрстуфхцчшщъыьэюяАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ" ||
                it in "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        }) appLocaleTag() else "ja"

    // Justified lines are drawn entirely by JustifiedText, and the function returns right after.
    if (justify) {
        // JustifiedText reports a character index; the same kanji and kana rule as elsewhere
        // decides whether it reaches the callback.
        val onTap: ((Int) -> Unit)? = onWordTap?.let { tap ->
            { i: Int ->
                val ch = parsed.plain[i]
                if (vqIsKanji(ch) || (!tapKanjiOnly && vqIsKana(ch) && ch != '\u30FB')) {
                    tap(parsed.plain, i, vqRubyReadingAt(parsed, i))
                }
            }
        }
        // Readings are passed as spans over plain offsets, and their alpha is 0.85 times reveal.
        val rubies = if (reveal <= 0f) emptyList() else parsed.tokens.mapNotNull { t ->
            t.reading?.let { RubySpan(t.offset, t.offset + t.text.length, it) }
        }
        JustifiedText(
            finalText,
            LocalTextStyle.current.merge(
                TextStyle(color = color, fontSize = baseSize, localeList = LocaleList(lang), lineHeight = lineH)
            ),
            Modifier,
            onTap,
            rubies,
            LocalTextStyle.current.merge(
                TextStyle(color = color.copy(alpha = 0.85f * reveal), fontSize = rubySize, lineHeight = rubySize)
            ),
            rubyRise,
        )
        return
    }

    // Taps resolve to a character through the text layout; kana count unless tapKanjiOnly.
    val currentOnWordTap by rememberUpdatedState(onWordTap)
    val tapModifier = if (onWordTap != null) {
        Modifier.pointerInput(parsed.plain, tapKanjiOnly) {
            detectTapGestures { pos ->
                val l = layout ?: return@detectTapGestures
                // getOffsetForPosition can return the text length for taps past the last
                // character; clamping maps those to the last character.
                val c = l.getOffsetForPosition(pos).coerceIn(0, parsed.plain.length - 1)
                val ch = parsed.plain[c]
                val tappable = vqIsKanji(ch) || (!tapKanjiOnly && vqIsKana(ch) && ch != '\u30FB')
                if (!tappable) return@detectTapGestures
                currentOnWordTap?.invoke(parsed.plain, c, vqRubyReadingAt(parsed, c))
            }
        }
    } else Modifier

    // The justify case is handled by the early return above.
    val align = when {
        center -> TextAlign.Center
        justify -> TextAlign.Justify
        else -> TextAlign.Start
    }
    val jpStyle = wrapStyle(lang)
    val wrapModifier = if (wrapWidth) Modifier else Modifier.fillMaxWidth()
    val lineModifier = wrapModifier.drawBehind {
        val l = layout ?: return@drawBehind
        // Only a karaoke selection glows, and its end is clamped to the last character of the
        // line.
        val range = sel?.takeIf { it.karaoke }?.range ?: return@drawBehind
        val s = range.first.coerceAtLeast(0)
        val e = range.last.coerceAtMost(parsed.plain.length - 1)
        if (e >= s) drawKaraokeGlow(l, s..e, selColor)
    }.then(tapModifier)

    // Colour and weight come from the spans; the Text itself only gets size, alignment, line
    // height and the locale style.
    Text(
        finalText, modifier = lineModifier, fontSize = baseSize,
        textAlign = align, lineHeight = lineH, onTextLayout = { layout = it }, style = jpStyle,
    )
}
