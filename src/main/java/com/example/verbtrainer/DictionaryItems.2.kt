package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/// 频度计尺寸：五个圆点、四个间距，与释义文字之间隔 DICT_FREQ_GAP
private val DICT_FREQ_GAP = 8.dp
private val FREQ_DOT_SIZE = 5.dp
private val FREQ_DOT_GAP = 3.dp

/// 词典释义行：右端带频度计；rank ≤ 0 时只显示释义。
/// 按扣除频度计后的可用宽度把释义拆成两行，每行单行显示，排不下的用省略号
@Composable
private fun DictMeaningWithFreq(text: String, rank: Int, modifier: Modifier = Modifier) {
    if (rank <= 0) {
        DictMeaningText(text, modifier)
        return
    }
    val style = dictMeaningStyle()
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val freqW = with(density) {
        (FREQ_DOT_SIZE * 5 + FREQ_DOT_GAP * 4 + DICT_FREQ_GAP).roundToPx()
    }
    // Changing md re-runs the split, so it updates when the width changes.
    var md by remember { mutableStateOf(0) }      // 上报的像素宽
    // 按可用宽度试排，拆出第一行和余下部分；在连字符处断行时第一行末尾补 ‐
    val (first, rest) = remember(text, md, freqW, style) {
        // The meter's width is reserved before measuring: 5×5dp + 4×3dp + 8dp = 45dp, which is
        // 90px at density 2, so md = 600 leaves availW = 510.
        val availW = md - freqW
        // Until the first size report md stays 0, so the whole text goes on the first line and
        // rest stays empty.
        if (md <= 0 || availW <= 0) {
            text to ""
        } else {
            val result = measurer.measure(
                AnnotatedString(text), style,
                constraints = Constraints(maxWidth = availW))
            if (result.lineCount <= 1) text to ""
            else {
                var endF = result.getLineEnd(0, visibleEnd = true)
                // Back endF over trailing spaces so the first line doesn't end in blanks; it can
                // reach 0 if the line holds only whitespace.
                while (endF > 0 && text[endF - 1].isWhitespace()) endF--   // 上一行尾空格不上行首
                val hyph = endF in 1 until text.length && isHyphenBreak(text[endF - 1], text[endF])
                val restSlice = text.substring(endF).trimStart()
                val firstSlice = text.substring(0, endF)
                (if (hyph) firstSlice + "‐" else firstSlice) to restSlice.toString()
            }
        }
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { if (it.width != md) md = it.width },   // 随卡片尺寸/字号自适应重排：上报像素宽给 measure
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {   // 第一行 + 右端频度计同一行
            // weight(1f) gives the first line whatever width is left, keeping the meter pinned at
            // the right end.
            Text(text = first,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f))
            Spacer(Modifier.width(DICT_FREQ_GAP))
            FreqDots(rank)
        }
        if (rest.isNotEmpty()) {
            Text(text = rest,
                style = style,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
fun WordRowMenu(
    vm: QuizViewModel,
    item: WordItem,
    onDismiss: () -> Unit,
    onSuggest: () -> Unit
) {
    val strings = LocalStrings.current
    val clipboard = LocalClipboardManager.current
    val pal = mockPalette()
    val isFav = vm.isFavorite(item.favType, item.favKey)
    // 词典主题时级别颜色按主题取，否则用默认级别色
    val theme = LocalAppTheme.current
    // Dictionary theme means dictPalette returns non-null for this theme.
    val isDict = dictPalette(theme) != null
    val levelColor = if (isDict) levelColorFor(theme, item.jlptLevel)
        else levelColor(item.jlptLevel)

    AnimatedCardDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(),
    ) { dismiss ->
        WordRowMenuContent(pal, isFav, strings, vm, item, clipboard, onSuggest, levelColor, dismiss)
    }
}
