package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Opening brackets that belong with the text after them.
private const val OPENERS = "([{（［｛「『【〈《«‹„“"

/** Furigana reveal amount for the current card. */
val LocalFuriganaReveal = compositionLocalOf { 0f }

/**
 * Changing this static local's value recomposes everything under the provider, not only its
 * readers.
 */
val LocalShowFurigana = staticCompositionLocalOf { true }

/**
 * Extra lift added on top of the rise computed by [rubyRiseFor], so the
 * reading sits a little further above its kanji.
 */
val RUBY_EXTRA_RISE_POPUP = 1.dp

/**
 * How far a reading is raised above its kanji: rubySize − 0.175·baseSize,
 * plus [extra].
 */
@Composable
fun rubyRiseFor(baseSize: TextUnit, rubySize: TextUnit, extra: Dp): Dp {
    val density = LocalDensity.current
    // Worked example: baseSize 20sp gives rubySize 11sp, so the rise is 11sp − 3.5sp = 7.5sp
    // converted to dp, plus extra. Both terms convert through the current density and font scale.
    return with(density) { rubySize.toDp() - (baseSize.value * 0.175f).sp.toDp() } + extra
}

/** Can this char be a ruby anchor (kanji-like, or 〆)? */
fun vqIsKanji(ch: Char): Boolean = isKanjiLike(ch) || ch == '\u3006'

/** Parse "田中（たなか）" / "田中(たなか)" into render tokens.
 * A kanji run followed (after optional spaces) by a bracketed all-kana reading
 * becomes one token with that reading. "**" toggles bold. Other text is split
 * so that each CJK char stands alone and other chars group into words;
 * closing punctuation is glued onto the preceding plain token, and a space
 * sticks to the preceding plain word. */
fun vqParseRuby(line: String): List<VqRubyTok> {
    val toks = mutableListOf<VqRubyTok>()
    val buf = StringBuilder()
    // "**" toggles bold for the text that follows.
    var bold = false
    fun flush() {
        if (buf.isEmpty()) return
        val flushed = buf.toString(); buf.setLength(0)
        val run = StringBuilder()
        fun emitWord() { if (run.isNotEmpty()) { val s = run.toString(); toks.add(VqRubyTok(s, null, bold)); run.setLength(0) } }
        fun isCjk(c: Char) =
            vqIsKana(c) || vqIsKanji(c) || c in '\u3000'..'\u303f' || c in '\uff00'..'\uff60'
        for (ch in flushed) {
            // Closing punctuation is glued only at a word boundary and onto a plain, non-space
            // token. The glued char keeps that token's bold flag, even across a "**" toggle.
            if (run.isEmpty() && ch in "。、．，！？：；）」』】〉》・…ー.,!?)]}" && toks.isNotEmpty() &&
                toks.last().reading == null && toks.last().text != " ") {
                val l = toks.removeAt(toks.lastIndex); toks.add(l.copy(text = l.text + ch))
            } else {
                when {
                    // A space after a plain token that already ends in a space is dropped, so runs
                    // of spaces collapse. A leading space on the line is dropped too.
                    ch == ' ' -> { emitWord(); val l = toks.lastOrNull(); if (l != null) {
                        // A space joins the preceding plain word; after a ruby pair
                        // it becomes a token of its own.
                        if (l.reading == null && !l.text.endsWith(" ")) toks[toks.lastIndex] = l.copy(text = l.text + " ")
                        else if (l.reading != null) toks.add(VqRubyTok(" ", null, bold)) } }
                    // Each CJK char becomes its own token, so a centered FlowRow can wrap between
                    // any two of them.
                    isCjk(ch) -> { emitWord(); toks.add(VqRubyTok(ch.toString(), null, bold)) }
                    else -> run.append(ch)
                }
            }
        }
        emitWord()
    }
    var i = 0
    while (i < line.length) {
        // "**" toggles bold and is swallowed (takes precedence over a kanji
        // start; flush first so text stays grouped on its own side).
        if (i + 1 < line.length && line[i] == '*' && line[i + 1] == '*') {
            flush(); bold = !bold; i += 2; continue
        }
        if (vqIsKanji(line[i])) {
            var j = i
            while (j < line.length && vqIsKanji(line[j])) j++
            var k = j
            while (k < line.length && line[k] == ' ') k++
            if (k < line.length && (line[k] == '（' || line[k] == '(')) {
                val close = if (line[k] == '（') '）' else ')'
                val rb = k + 1
                val end = line.indexOf(close, rb)
                // end is −1 when no closing bracket exists. Otherwise it is at least rb, so this
                // only rejects a missing close.
                if (end > k) {
                    val reading = line.substring(rb, end)
                    if (reading.isNotEmpty() && reading.all { c -> vqIsKana(c) }) {
                        // Flushes first so that text buffered before the kanji run is emitted
                        // ahead of the ruby token.
                        flush()
                        toks.add(VqRubyTok(line.substring(i, j), reading, bold = bold))
                        // Skips past the closing bracket. Any spaces between the kanji and the
                        // bracket are dropped.
                        i = end + 1; continue
                    }
                }
            }
            // Only the first kanji is kept as plain text. The next pass starts one char later, so
            // a shorter run inside the same kanji sequence can still pick up a following reading.
            buf.append(line[i])
        } else buf.append(line[i])
        i++
    }
    flush()
    // Move trailing opening brackets onto the token that follows them.
    glueOpeners(toks)
    return toks
}

// Trailing openers of a plain token move to the start of the next plain token,
// so an opener stays with the text it opens.
private fun glueOpeners(toks: MutableList<VqRubyTok>) {
    var i = 0
    // Stops one short of the end, because each step needs the following token.
    while (i < toks.size - 1) {
        val t = toks[i]
        if (t.reading != null) { i++; continue }
        var cut = t.text.length
        while (cut > 0 && t.text[cut - 1] in OPENERS) cut--
        val n = toks[i + 1]
        // Only when the token ends in openers and the next token is plain text;
        // a token made only of openers is removed after handing them on.
        if (cut != t.text.length && n.reading == null) {
            val pre = t.text.substring(cut)
            toks[i + 1] = n.copy(text = pre + n.text)
            // i is not advanced here, so the token that now sits at i is checked again.
            if (cut == 0) toks.removeAt(i) else toks[i] = t.copy(text = t.text.substring(0, cut))
        } else i++
    }
}

private fun richTextRuby(str: String): AnnotatedString {
    val sb = AnnotatedString.Builder()
    var idx = 0
    while (idx < str.length) {
        val o = str.indexOf("**", idx)
        if (o < 0) { sb.append(str.substring(idx)); break }
        sb.append(str.substring(idx, o))
        val e0 = o + 2
        val e = str.indexOf("**", e0)
        // An unmatched "**" and the text after it are appended literally, unlike vqParseRuby,
        // which toggles on every "**".
        if (e < 0) { sb.append(str.substring(o)); break }
        sb.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
        sb.append(str.substring(e0, e)); sb.pop()
        idx = e + 2
    }
    return sb.toAnnotatedString()
}

/** Text with furigana over kanji runs. Each "\n"-separated line is rendered
 * on its own: non-centered lines go through [JustifiedText] with ruby spans,
 * centered lines with readings or a [highlight] become a FlowRow of tokens, and
 * other centered lines are one Text with their **bold** spans. [bold] makes all text bold on
 * top of the "**" spans. [highlight]: the first occurrence of this char in a
 * plain token is drawn bold in [highlightColor] (defaults to [color]). */
@Composable
fun VqRubyText(
    text: String, baseSize: TextUnit, color: Color, center: Boolean = true,
    bold: Boolean = false, modifier: Modifier = Modifier, highlight: Char? = null, highlightColor: Color = color,
    // Line height; defaults to 1.6 × baseSize.
    compactLineHeight: TextUnit? = null,
) {
    // Furigana reveal: LocalShowFurigana forces full reveal, otherwise
    // LocalFuriganaReveal decides. The same value fades the readings.
    val forceAll = LocalShowFurigana.current
    val reveal = if (forceAll) 1f else LocalFuriganaReveal.current
    // Worked example: baseSize 20sp gives a reading size of 20·0.5 + 1 = 11sp.
    val rubySize = (baseSize.value * 0.5f + 1f).sp
    rubyRiseFor(baseSize, rubySize, RUBY_EXTRA_RISE_POPUP).let { rise: Dp ->
        val lh = compactLineHeight ?: (baseSize.value * 1.6f).sp
        Column(modifier = modifier, verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (center) Alignment.CenterHorizontally else Alignment.Start) {
            // Each line is parsed separately, so "**" bold spans never carry over to the next
            // line.
            for (raw in text.split("\n")) {
                val toks = vqParseRuby(raw)
                val baseW = if (bold) FontWeight.Bold else FontWeight.Normal
                if (!center) {
                    // Non-centered: one annotated string with ruby spans, drawn by
                    // [JustifiedText]. Only the first highlight match is tinted.
                    val rubies = mutableListOf<RubySpan>()
                    val ab = AnnotatedString.Builder()
                    var hl = false
                    for (tok in toks) {
                        // off is taken before appending. Ruby tokens are never split by the
                        // highlight, so the RubySpan covers exactly their text.
                        val off = ab.length
                        val bw = if (tok.bold || bold) FontWeight.Bold else FontWeight.Normal
                        // hl is reset for each line, so the highlight tints the first match per
                        // line, only in plain tokens.
                        val ci = if (highlight != null && !hl && tok.reading == null) tok.text.indexOf(highlight) else -1
                        when {
                            ci < 0 -> with(ab) { pushStyle(SpanStyle(fontWeight = bw)); append(tok.text); pop() }
                            else -> {
                                hl = true
                                if (ci > 0) with(ab) { pushStyle(SpanStyle(fontWeight = bw)); append(tok.text.substring(0, ci)); pop() }
                                with(ab) { pushStyle(SpanStyle(color = highlightColor, fontWeight = FontWeight.Bold)); append(tok.text[ci].toString()); pop() }
                                if (ci + 1 < tok.text.length)
                                    with(ab) { pushStyle(SpanStyle(fontWeight = bw)); append(tok.text.substring(ci + 1)); pop() }
                            }
                        }
                        tok.reading?.let { rubies.add(RubySpan(off, off + tok.text.length, it)) }
                    }
                    JustifiedText(
                        text = ab.toAnnotatedString(),
                        style = LocalTextStyle.current.merge(
                            TextStyle(color = color, fontSize = baseSize, fontWeight = baseW, lineHeight = lh)),
                        ruby = if (reveal > 0f) rubies else emptyList(),
                        rubyStyle = LocalTextStyle.current.merge(
                            TextStyle(color = color.copy(alpha = 0.85f * reveal), fontSize = rubySize, fontWeight = baseW, lineHeight = rubySize)),
                        rubyRise = rise,
                    )
                } else if (highlight != null || toks.any { it.reading != null }) {
                    FlowRow(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start) {
                        var hl = false
                        for (tok in toks) {
                            val bw = if (tok.bold || bold) FontWeight.Bold else FontWeight.Normal
                            if (tok.reading == null) {
                                val ci = if (highlight != null && !hl) tok.text.indexOf(highlight) else -1
                                if (ci < 0) Text(tok.text, color = color, fontSize = baseSize, fontWeight = bw, lineHeight = lh)
                                else {
                                    hl = true
                                    if (ci > 0) Text(tok.text.substring(0, ci), color = color, fontSize = baseSize, fontWeight = bw, lineHeight = lh)
                                    Text(tok.text[ci].toString(), color = highlightColor, fontSize = baseSize, fontWeight = FontWeight.Bold, lineHeight = lh)
                                    if (ci + 1 < tok.text.length)
                                        Text(tok.text.substring(ci + 1), color = color, fontSize = baseSize, fontWeight = bw, lineHeight = lh)
                                }
                            } else Box(contentAlignment = Alignment.TopCenter) {
                                Text(tok.text, color = color, fontSize = baseSize, fontWeight = bw, lineHeight = lh)
                                // Reading raised above the kanji, faded by the reveal.
                                if (reveal > 0f) Text(tok.reading,
                                    modifier = Modifier.align(Alignment.TopCenter).offset(y = -rise)
                                        .graphicsLayer { alpha = reveal },
                                    color = color.copy(alpha = 0.85f), fontSize = rubySize,
                                    fontWeight = bw, lineHeight = rubySize)
                            }
                        }
                    }
                } else Text(richTextRuby(raw), modifier = Modifier.fillMaxWidth(),
                    color = color, fontSize = baseSize, fontWeight = baseW,
                    textAlign = TextAlign.Center, lineHeight = lh)
            }
        }
    }
}

/**
 * Covers the hiragana and katakana blocks, U+3040 to U+30FF.
 */
fun vqIsKana(ch: Char) = ch in '\u3040'..'\u30ff' || ch == 'ー' || ch == '・'
