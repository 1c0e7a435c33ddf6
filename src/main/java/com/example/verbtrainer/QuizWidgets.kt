package com.example.verbtrainer
import androidx.compose.ui.unit.TextUnit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ============ Small fixed heights ============

/** Fixed height shared by the quiz corner badges. */
val LEX_TOP_BADGE_H = 26.dp

/** Quiz-screen top-row badges: corner position and design alphas. */
val CTR_MARKS_TOP = 8.dp
val CTR_MARKS_END = 14.dp
private val MARK_DOT_RING = 1.2.dp
private const val QUIZ_CORNER_OFF_A = 0.38f
const val QUIZ_CORNER_ON_A = 0.55f

// ============ Quiz corner badges ============

/** Accent tint shared by the quiz-screen badges. */
@Composable
fun quizCornerTint(): Color = LocalMenuStyle.current.accent
const val LEX_ANSWER_SHOWN = 6
const val LEX_ANSWER_ROWS = 3
const val LEX_ANSWER_MAX = 12
const val LEX_AUTOSPEAK_DELAY_MS = 250L

/**
 * Lays out `count` items plus their separators in centred rows, each separator centred vertically in its
 * row; if they don't fit the allowed rows, trims items until they do and adds a "+N" element from [more].
 * Row heights follow the tallest element in each row; the width is the widest row, capped to the parent.
 */
@Composable
fun LexAnswerFlow(
    count: Int, total: Int, modifier: Modifier = Modifier,
    separator: @Composable () -> Unit,
    more: @Composable (Int) -> Unit,
    item: @Composable (Int) -> Unit,
) {
    SubcomposeLayout(modifier) { constraints ->
        val maxWidth = constraints.maxWidth
        val lc = constraints.copy(minWidth = 0, minHeight = 0)
        // Each element gets its own slot id so that items, separators, the probe and "+N" can all
        // be composed in one measure pass.
        val items = (0 until count).map { i -> subcompose("i$i") { item(i) }.first().measure(lc) }
        val seps = (0 until count).map { i -> subcompose("s$i") { separator() }.first().measure(lc) }
        // The first separator's size stands for all separators; with count 0 both are 0.
        val sepW = seps.firstOrNull()?.width ?: 0
        val sepH = seps.firstOrNull()?.height ?: 0
        // Allowed height is three separator heights plus 2 px of slack; with sepH = 20 that is 62,
        // so three 20 px rows fit and a fourth does not.
        val maxHeight = sepH * LEX_ANSWER_ROWS + 2
        // Measures "+N" for the largest count, +total, and reserves that width for the "+N" slot
        // in every trial layout; it is skipped when total ≤ 1.
        val moreWMax = if (total > 1) subcompose("probe") { more(total) }.first().measure(lc).width else 0
        var shown = count
        var rows = flowRows(total, moreWMax, maxHeight, items, sepW, sepH, maxWidth, shown)
        // Drops one item per pass until the rows fit the height limit, never going below one item.
        while (rows == null && shown > 1) { shown--; rows = flowRows(total, moreWMax, maxHeight, items, sepW, sepH, maxWidth, shown) }
        // If even one item overflows, it still forces a single-item layout; the last default only
        // covers flowRows returning null again.
        val laid = rows ?: flowRows(total, moreWMax, maxHeight, items, sepW, sepH, maxWidth, 1) ?: listOf(listOf(0 to 0))
        // Measured only once shown is final, with the real remaining count, so its width can
        // differ from the probe.
        val moreP = if (shown < total) subcompose("more") { more(total - shown) }.first().measure(lc) else null
        val rowW = laid.map { r -> r.sumOf { (ix, _) -> widthAt(shown, items, sepW, moreP, ix) } }
        val rowH = laid.map { r -> r.maxOf { (ix, _) -> heightAt(shown, items, moreP, sepH, ix) } }
        val w = (rowW.maxOrNull() ?: 0).coerceAtMost(maxWidth)
        val h = rowH.sum()
        layout(w, h) {
            var y = 0
            laid.forEachIndexed { ri, row ->
                var x = (w - rowW[ri]) / 2
                row.forEach { (ix, _) ->
                    val hi = heightAt(shown, items, moreP, sepH, ix)
                    val yi = y + (rowH[ri] - hi) / 2
                    if (ix < shown) {
                        items[ix].placeRelative(x, yi)
                        // No separator after the last shown item, matching the widths used by
                        // flowRows.
                        if (ix < shown - 1) seps[ix].placeRelative(x + items[ix].width, y + (rowH[ri] - seps[ix].height) / 2)
                    } else moreP?.placeRelative(x, yi)
                    x += widthAt(shown, items, sepW, moreP, ix)
                }
                y += rowH[ri]
            }
        }
    }
}

/** Distribute the first `shown` items (with separators) plus "+N" into rows ≤ maxWidth; null if > maxHeight. */
private fun flowRows(
    total: Int, moreWMax: Int, maxHeight: Int,
    items: List<Placeable>, sepW: Int, sepH: Int, maxWidth: Int, shown: Int,
): List<List<Pair<Int, Int>>>? {
    val widths = ArrayList<Int>()
    // Every shown item except the last carries its trailing separator in its width.
    for (i in 0 until shown) widths.add(items[i].width + if (i < shown - 1) sepW else 0)
    if (shown < total) widths.add(moreWMax)
    val rowsIx = ArrayList<MutableList<Pair<Int, Int>>>()
    var rowW = 0; var rowH = 0; var acc = 0
    for (ix in widths.indices) {
        // The "+N" slot is sized by separator height here, while heightAt uses the measured "+N"
        // height.
        val h = if (ix < shown) items[ix].height else sepH; val w = widths[ix]
        // A new row starts only when the current row already holds something, so an element wider
        // than maxWidth takes a row of its own rather than looping.
        if (rowsIx.isEmpty() || (rowW > 0 && rowW + w > maxWidth)) { acc += rowH; rowsIx.add(mutableListOf()); rowW = 0; rowH = 0 }
        rowsIx.last().add(ix to rowW)
        rowW += w; rowH = maxOf(rowH, h)
    }
    // acc holds only the completed rows, so the last row's height is added here before the limit
    // check.
    return if (acc + rowH <= maxHeight) rowsIx else null
}

/**
 * Indices at or past shown refer to the single "+N" slot.
 */
private fun widthAt(shown: Int, items: List<Placeable>, sepW: Int, moreP: Placeable?, ix: Int): Int =
    if (ix < shown) items[ix].width + if (ix < shown - 1) sepW else 0 else moreP?.width ?: 0

private fun heightAt(shown: Int, items: List<Placeable>, moreP: Placeable?, sepH: Int, ix: Int): Int =
    if (ix < shown) items[ix].height else moreP?.height ?: sepH

/** Progress strip: a solid tinted dot per done item and a hollow ring for the rest, at the fixed badge height. */
@Composable
fun MarkDots(done: Int, total: Int, modifier: Modifier = Modifier) {
    val tint = quizCornerTint()
    Row(
        modifier = modifier.height(LEX_TOP_BADGE_H),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until total) {
            if (i > 0) Spacer(Modifier.width(3.dp))
            // A 6 dp box with 3 dp corners gives a circle; filled when done, otherwise only a
            // MARK_DOT_RING outline at the same alpha.
            Box(
                Modifier
                    .size(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .then(
                        if (i < done) Modifier.background(tint.copy(alpha = QUIZ_CORNER_ON_A))
                        else Modifier.border(MARK_DOT_RING, tint.copy(alpha = QUIZ_CORNER_ON_A), RoundedCornerShape(3.dp))
                    )
            )
        }
    }
}

/** Compact audio-questions toggle: a speaker when on, a crossed speaker (faded) when [off]. */
@Composable
fun LexAudioToggle(off: Boolean, onToggle: () -> Unit) {
    // Returns before drawing anything, so the toggle takes no space in the caller's row.
    if (!JapaneseTts.available) return // nothing to toggle without a Japanese voice
    val tint = quizCornerTint().copy(alpha = if (off) QUIZ_CORNER_OFF_A else QUIZ_CORNER_ON_A)
    Surface(
        Modifier.height(LEX_TOP_BADGE_H).clickable(onClick = onToggle),
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent
    ) {
        Box(Modifier.fillMaxHeight().padding(horizontal = 6.dp), contentAlignment = Alignment.Center) {
            Icon(if (off) AppIcons.volumeOff else AppIcons.volumeUp,
                 if (off) tr("Audio questions off", "Вопросы на слух выключены") else tr("Audio questions on", "Вопросы на слух включены"),
                 Modifier.size(15.dp), tint = tint)
        }
    }
}

/** Direction toggle showing the prompt language (RU/EN for RU→JP, otherwise JP); faded, not clickable and
 *  marked "↔" while [auto]. */
@Composable
fun LexDirectionToggle(direction: LexDirection, ru: Boolean, modifier: Modifier = Modifier, auto: Boolean = false, onToggle: () -> Unit) {
    val tint = quizCornerTint()
    // When auto is set the colour is faded and clicks are disabled.
    val c = if (auto) tint.copy(alpha = QUIZ_CORNER_ON_A) else tint
    Surface(
        modifier.height(LEX_TOP_BADGE_H).then(if (!auto) Modifier.clickable(onClick = onToggle) else Modifier),
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent
    ) {
        Row(Modifier.fillMaxHeight().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Icon(AppIcons.translate, null, Modifier.size(14.dp), tint = c)
            Text(if (direction == LexDirection.RU_TO_JP) if (ru) "RU" else "EN" else "JP", color = c, fontSize = 12.sp, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1)
            if (auto) Text("↔", color = c, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Mistake hint shown as justified text in the quiz result. Renders nothing when null or blank, so it's safe
 *  to call unconditionally. */
@Composable
fun QuizMistakeNote(text: String?) {
    if (text.isNullOrBlank()) return
    JustifiedText(text, 13.sp, dictPalette(LocalAppTheme.current)?.cardText ?: MaterialTheme.colorScheme.onSurface,
        Modifier.fillMaxWidth(), lineHeight = 16.sp)
}

/** Leech "hard word" block for the quiz result pane: a caption with the miss count, the stored
 *  [LeechHelp.note], and a Japanese example with its translation [LeechHelp.exampleTr], shown via the shared
 *  [WordNoteLine] reading line. Renders nothing when [help] is null. */
@Composable
fun QuizLeechHelp(help: LeechHelp?, misses: Int, vm: QuizViewModel) {
    help ?: return
    val palette = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    Column {
        Text(tr("Hard word · $misses misses", "Трудное слово · промахов: $misses"),
            color = accent, fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 15.sp)
        help.note?.let { n -> Spacer(Modifier.height(2.dp)); WordNoteLine(n, vm, false, 12.sp, small = true) }
        help.exampleJp?.let { jp -> Spacer(Modifier.height(4.dp))
            WordNoteLine(jp, vm, false, 12.sp, small = true, exampleStyle = true)
            // Inside this block tr is the translation string and hides the tr() helper.
            help.exampleTr?.let { tr ->
                JustifiedText(tr, 12.sp, palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    Modifier.fillMaxWidth(), lineHeight = 15.sp)
            }
        }
    }
}

/** Result text color by correctness; null uses the default text color. */
@Composable
fun quizResultTextColor(correct: Boolean?): Color {
    val dark = LocalAppTheme.current == AppTheme.DARK
    return when (correct) {
        true -> Color(if (dark) 0xFF8BD991 else 0xFF205D26)
        false -> Color(if (dark) 0xFFFF6959 else 0xFF9F2020)
        null -> MaterialTheme.colorScheme.onSurface
    }
}
