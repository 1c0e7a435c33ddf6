/*
 * Draws a kana reading with a pitch-accent contour above it. The reading is split into morae, and
 * the first accent number in the pattern gives a high/low sequence with one extra entry for a
 * following particle. A Compose Text then draws dots and connecting lines into its top padding,
 * placing them with its own layout result. Nothing is drawn until onTextLayout has stored a
 * layout.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 拍（mora）分割：小假名（ゃゅょぁぃぅぇぉゎ等）附在前一个
private val SMALL_KANA = "ゃゅょぁぃぅぇぉゎャュョァィゥェォヮ".toSet()

fun splitMorae(reading: String): List<String> {
    val morae = ArrayList<String>()
    for (c in reading) {
        // A small kana joins the previous mora, so "きょう" becomes ["きょ","う"]; a leading small kana
        // starts its own mora because the list is still empty.
        if (morae.isNotEmpty() && c in SMALL_KANA) morae[morae.lastIndex] = morae.last() + c
        else morae.add(c.toString())
    }
    return morae
}

/**
 * 取“首选”型号的核心调核位置：“1,0” → 1，“0” → 0。
 * 模式可能含逗号或多型如 “0,2” / “1,0,2”，取首选 = 第一个（打头）。
 */
fun primaryAccent(pattern: String): Int? =
    pattern.substringBefore(',').trim().toIntOrNull()

/** 由核心调核位置得到“高低序列”；末尾那一拍是助词位置。核 k≥1=第 k 拍是下降核；k=0=平板。 */
fun pitchHighsWithParticle(moraCount: Int, accent: Int): List<Boolean> {
    if (moraCount <= 0) return emptyList()
    // With accent 2 and 3 morae, indices in 1 until 2 give [low, high, low]. An accent past the
    // word length is clamped, so accent 3 on 3 morae gives [low, high, high].
    val hi = when {
        moraCount == 1 -> listOf(accent != 0)          // 一拍语
        accent <= 0 -> List(moraCount) { it != 0 }     // 平板：拍2起都高
        accent == 1 -> List(moraCount) { it == 0 }     // 头高尾低：仅拍1高
        else -> List(moraCount) { it in 1 until accent.coerceAtMost(moraCount) } // 拍1低，拍2..k 高，k 后下降
    }
    // A one-mora flat word is low with a high particle, while an accented one is high with a low
    // particle. Longer words put the particle high only when flat, so 3 flat morae give [low,
    // high, high, high].
    val particleHi = if (moraCount == 1) (accent == 0) else (accent <= 0) // 平板型助词高，其余低
    return hi + particleHi
}

/** 带声调线（高低 + 拍间连线形成“高低错落”）的假名行。读音为空或无调值时退回普通文字。 */
@Composable
fun PitchAccentLine(
    reading: String,
    pattern: String,
    color: Color,
    modifier: Modifier = Modifier,
    textSize: TextUnit = 16.sp,
    lineHeight: TextUnit = 20.sp,
    fontWeight: FontWeight? = null,
) {
    val accent = remember(pattern) { primaryAccent(pattern) }
    val morae = remember(reading) { splitMorae(reading) }
    // A blank reading, a pattern whose first entry is not an integer, or no morae falls back to
    // plain text with no contour.
    if (reading.isBlank() || accent == null || morae.isEmpty()) {
        Text(reading, modifier, color = color, fontSize = textSize, fontWeight = fontWeight, lineHeight = lineHeight)
        return
    }
    // 链上多一个末拍：助词位置。整串（含助词）各点逐点画线，真正形成"高低错落"。
    val chain = remember(morae, accent) { pitchHighsWithParticle(morae.size, accent) }
    // 各拍起始字符偏移，用 onTextLayout 的排版结果取真实像素 X（与渲染文字同源），避免与原文独立排版错位
    val offsets = remember(morae) { ArrayList<Int>().apply { var o = 0; morae.forEach { add(o); o += it.length } } }
    // 文字整体下移一段高度，换取上方声调段空间；声调点画在文字框正上方。
    val drop = 11.dp
    // onTextLayout stores the layout here, and that state change triggers a redraw with real glyph
    // positions.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = reading,
        modifier = modifier
            .padding(top = drop)
            .drawBehind {
                val tl = layout ?: return@drawBehind
                val n = chain.size
                // 声调点画在文字框正上方（负 y）。
                val dot = 2.2.dp.toPx()
                // Because drawBehind comes after padding, negative y values reach up into the top
                // padding. The high row sits one dot radius plus 1dp below the padding's top edge.
                val yHigh = -drop.toPx() + dot + 1.dp.toPx()
                val yLow = -2.dp.toPx()
                // The x position is the midpoint from the left of a mora's first character to the
                // right of its last. An index past the morae is the particle point.
                fun xOf(i: Int): Float = if (i < morae.size) {
                    val s = offsets[i].coerceIn(0, reading.length - 1)
                    val e = (offsets[i] + morae[i].length - 1).coerceIn(0, reading.length - 1)
                    (tl.getBoundingBox(s).left + tl.getBoundingBox(e).right) / 2f
                } else {
                    // 助词独点：字符之外向右延伸一小段。
                    tl.getBoundingBox((reading.length - 1).coerceAtLeast(0)).right + 8.dp.toPx()
                }
                fun yOf(i: Int) = if (chain[i]) yHigh else yLow
                for (i in 0 until n - 1) {
                    drawLine(color, Offset(xOf(i), yOf(i)), Offset(xOf(i + 1), yOf(i + 1)), strokeWidth = 1.3.dp.toPx())
                }
                for (i in 0 until n) {
                    // The particle point is drawn at 40% alpha to set it apart from the word's own
                    // morae.
                    drawCircle(if (i == n - 1) color.copy(alpha = 0.4f) else color, dot, Offset(xOf(i), yOf(i)))
                }
            },
        color = color, fontSize = textSize, fontWeight = fontWeight, lineHeight = lineHeight,
        onTextLayout = { layout = it },
    )
}
