package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Particle reference list: a search field with a fixed height above a lazy list holding one
 * block per particle group and, when there are any, one block of particle pairs.
 */
@Composable
fun ParticleList(
    groups: List<Pair<ParticleGroup, List<ParticleEntry>>>,
    pairs: List<ParticlePair>,
    ru: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    listState: LazyListState,
    onOpen: (String) -> Unit,
) {
    val pal = dictPalette(LocalAppTheme.current)
    val scope = rememberCoroutineScope()
    // Focus and keyboard are dropped before a particle is opened.
    val focusManager = LocalFocusManager.current
    // This can be null. In that case only focus is cleared.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Glyph column widths: the widest label of each kind, measured bold on a single line,
    // plus 1.dp. Groups render at 16.sp, pairs at 13.sp.
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    // The row glyph Text also uses BADGE_TEXT_STYLE over the local text style, so this measurement
    // uses the same metrics as the rendered glyph.
    val measureStyle = androidx.compose.material3.LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
    val groupColW = with(androidx.compose.ui.platform.LocalDensity.current) {
        // The sample must be at least as wide as the widest group particle. A wider glyph is
        // clipped to the column instead of wrapping.
        measurer.measure("どころか", measureStyle.copy(
            fontSize = 16.sp, fontWeight = FontWeight.Bold), softWrap = false, maxLines = 1).size.width.toDp() + 1.dp
    }
    val pairColW = with(androidx.compose.ui.platform.LocalDensity.current) {
        // The sample must be at least as wide as the widest pair label, including the " / "
        // separator. A wider label stays on one line and is clipped to this width, because the row
        // Text sets maxLines = 1 and softWrap = false.
        measurer.measure("ほど / くらい", measureStyle.copy(
            fontSize = 13.sp, fontWeight = FontWeight.Bold), softWrap = false, maxLines = 1).size.width.toDp() + 1.dp
    }
    // `openParticle`: the single place detail-navigation is triggered from this list (group
    // row or pair row tap).
    val openParticle: (String) -> Unit = { particle ->
        focusManager.clearFocus()
        keyboardController?.hide()
        onOpen(particle)
    }
    // Explicit Column so the search field keeps a fixed height above the list instead of
    // sharing the LazyColumn's scroll.
    Column(modifier = Modifier.fillMaxSize()
        .background(pal?.screenBg ?: MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    ReferenceListSearch(query,
        onValueChange = { onQueryChange(it)
            // Jump back to the top of the new filtered selection.
            scope.launch { listState.scrollToItem(0) } },
        placeholder = tr("Particle or its role…", "Частица или её роль…"))
    LazyColumn(
        // Scroll fade: the edges fade while the list can still scroll that way.
        modifier = Modifier.fillMaxWidth().weight(1f).dictionaryScrollFade(
            listState.canScrollBackward, listState.canScrollForward),
        state = listState,
        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
    ) {
        // One empty-state line instead of a blank screen when the search matches nothing.
        if (groups.isEmpty() && pairs.isEmpty()) {
            item(key = "empty") {
                Text(tr("No particles found", "Частицы не найдены"),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp, textAlign = TextAlign.Center)
            }
        }
        // Groups: one block per group with all its particles stacked underneath.
        for ((g, es) in groups) {
            // Keys must be unique within the LazyColumn, so g.id must differ between groups. The
            // "g-" prefix keeps them apart from "empty" and "pairs". Each whole group is one lazy
            // item, so its rows are not lazily composed.
            item(key = "g-${g.id}") {
                ParticleGroupBlock(
                    title = if (ru) g.ru else g.en, japanese = g.jp
                ) {
                    es.forEachIndexed { i, e ->
                        ParticleListRow(
                            glyph = e.p,
                            description = if (ru) e.shortRu else e.shortEn,
                            glyphSize = 16.sp, columnWidth = groupColW, index = i,
                            onClick = { openParticle(e.p) })
                    }
                }
            }
        }
        // A vs B: one block, one row per pair.
        if (pairs.isNotEmpty()) {
            item(key = "pairs") {
                ParticleGroupBlock(title = tr("Telling them apart", "Что выбрать")) {
                    pairs.forEachIndexed { i, p ->
                        ParticleListRow(
                            // The shown glyph separates the two particles with " / ".
                            glyph = "${p.a} / ${p.b}", description = particlePairSummary(p, ru),
                            glyphSize = 13.sp, columnWidth = pairColW, index = i,
                            onClick = { openParticle("${p.a}/${p.b}") })
                    }
                }
            }
        }
    }
    }
}

/**
 * One particle line inside a group / pair block: tinted glyph column + description + chevron,
 * followed by a hairline. Tapping anywhere opens the particle's reference page. Rows alternate
 * between the card colour and a mix of it toward the screen background.
 */
@Composable
fun ParticleListRow(
    glyph: String, description: String, glyphSize: androidx.compose.ui.unit.TextUnit,
    columnWidth: androidx.compose.ui.unit.Dp, index: Int, onClick: () -> Unit
) {
    val pal = dictPalette(LocalAppTheme.current)
    val base = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    // The index counts within one block, so striping restarts with the plain card colour at the
    // top of every block. Odd rows move 65% of the way from the card colour toward the screen
    // background.
    val stepColor = if (index % 2 == 0) base else
        androidx.compose.ui.graphics.lerp(base,
            pal?.screenBg ?: MaterialTheme.colorScheme.background, 0.65f)
    Column(modifier = Modifier.fillMaxWidth().background(stepColor)) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(start = 6.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(glyph, modifier = Modifier.width(columnWidth),
                color = LocalMenuStyle.current.accent, fontSize = glyphSize, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, lineHeight = (glyphSize.value + 3).sp,
                // The column is the measured width: a glyph stays on one line instead of
                // wrapping.
                maxLines = 1, softWrap = false, style = BADGE_TEXT_STYLE)
            Spacer(Modifier.width(6.dp))
            Text(description, modifier = Modifier.weight(1f),
                color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, lineHeight = 15.sp)
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The divider sits inside the striped Column, so it follows every row, including the last
        // row of a block.
        androidx.compose.material3.HorizontalDivider(thickness = 1.dp,
            color = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant)
    }
}

/**
 * Group frame: a hairline-bordered card with an optional title row above its content. The
 * title band is the card colour mixed 35% toward the border colour.
 */
@Composable
fun ParticleGroupBlock(
    title: String? = null, japanese: String? = null,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit
) {
    // pal == null: default theme, MaterialTheme colours are used.
    val pal = dictPalette(LocalAppTheme.current)
    val cardBorder = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val blockBg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val blockShape = RoundedCornerShape(8.dp)
    // The bottom padding comes before the border, so the 8.dp gap between blocks lies outside the
    // frame. The clip comes before the background, so the fill, including the title band, stays
    // inside the rounded corners.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
        .border(1.dp, cardBorder, blockShape)
        .clip(blockShape)
        .background(blockBg)) {
        if (title != null) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .background(androidx.compose.ui.graphics.lerp(blockBg, cardBorder, 0.35f))
                .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title wraps to further lines instead of being truncated.
                Text(title, modifier = Modifier.weight(1f),
                    color = LocalMenuStyle.current.accent, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, lineHeight = 17.sp)
                // The Japanese label is drawn only inside a title row, so it is ignored when title
                // is null.
                if (japanese != null) {
                    Text(japanese, color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp, lineHeight = 13.sp)
                }
            }
        }
        content()
    }
}

/**
 * What the A-vs-B line shows: a fixed summary for the known pairs, otherwise the first
 * sentence of the pair's own text.
 */
fun particlePairSummary(p: ParticlePair, ru: Boolean): String {
    // The key joins both particles with "/" and no spaces, the same string passed to onOpen for a
    // pair row. Order matters: "が/は" does not match "は/が" and falls through to the pair's own
    // text. When that text has no ".", substringBefore returns all of it, trimmed.
    val (en, ruT) = when ("${p.a}/${p.b}") {
        "は/が" ->
            "Topic or new information" to "Тема или новая информация"
        "に/で" ->
            "Location of an action or existence" to "Место действия или нахождения"
        "に/へ" ->
            "Destination or direction" to "Цель или направление"
        "も/は" ->
            "Also or a separate topic" to "Тоже или отдельная тема"
        "から/ので" ->
            "Explaining a reason" to "Как объяснить причину"
        "けど/が" ->
            "Softening a contrast" to "Как смягчить противопоставление"
        "ば/たら" ->
            "Condition or specific occasion" to "Условие или конкретный случай"
        "と/なら" ->
            "Regular outcome or premise" to "Закономерность или предпосылка"
        "だけ/しか" ->
            "Only: with or without a negative" to "Только: с отрицанием и без"
        "ほど/くらい" ->
            "Degree or approximate amount" to "Степень или примерная мера"
        "など/なんて" ->
            "Examples or evaluation" to "Перечень или оценка"
        "でも/ても" ->
            "Even: a thing or a condition" to "Даже: предмет или условие"
        // Not in the static table: first sentence of the pair's own text, cut at ".".
        else -> return (if (ru) p.ru else p.en).substringBefore('.').trim()
    }
    return if (ru) ruT else en
}
