/*
 * Renders a searchable catalog of reference panes as a lazy list of bordered cards, one card per
 * section, with one clickable row per pane. The sections and their order are fixed in code. The
 * caller's `groups` serve only as a lookup of entries by pane, and the trimmed query filters those
 * entries. The caller owns the query and the `LazyListState`, and every query change scrolls the
 * list back to the top. `CatalogFadingDescription` draws each subtitle on one clipped line and
 * fades its right edge when the text is cut off.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ReferenceCatalog(
    groups: List<Pair<String, List<ReferenceCatalogEntry>>>,
    query: String,
    onQueryChange: (String) -> Unit,
    listState: LazyListState,
    onOpen: (RefPane) -> Unit
) {
    // `dictPalette` may return null; in that case each color below falls back to the matching
    // Material color scheme role.
    val palette = dictPalette(LocalAppTheme.current)
    val background = palette?.screenBg ?: MaterialTheme.colorScheme.background
    val cardBg = palette?.cardBg ?: MaterialTheme.colorScheme.surface
    val textPrimary = palette?.cardText ?: MaterialTheme.colorScheme.onSurface
    val textSecondary = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val divider = palette?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val ms = LocalMenuStyle.current
    val groupColor = ms.accent
    // The section header background is the screen background moved 35% of the way toward the
    // divider color.
    val headerBg = lerp(background, divider, .35f)
    val normalizedQuery = query.trim()
    // The labels and order of `groups` are discarded; only their entries are kept, keyed by pane.
    // If two entries share a pane, `associateBy` keeps the last one.
    val byPane = groups.flatMap { it.second }.associateBy { it.pane }
    // Panes with no entry in `byPane` are dropped by `mapNotNull`, so a section shows only the
    // panes the caller supplied.
    val uiGroups = listOf(
        tr("Language", "Язык") to listOf(RefPane.PARTICLES, RefPane.CONJ, RefPane.KOSOADO, RefPane.TRANSITIVITY, RefPane.KEIGO),
        tr("Writing and reading", "Письмо и чтение") to listOf(RefPane.KANA, RefPane.RADICALS, RefPane.SIGNS, RefPane.WRITING, RefPane.PITCH),
        tr("Vocabulary", "Лексика") to listOf(RefPane.ONOMATOPOEIA, RefPane.IJI, RefPane.WASEI, RefPane.ABBR, RefPane.YOJI, RefPane.LIVE),
        tr("Everyday life", "В жизни") to listOf(RefPane.PHRASEBOOK, RefPane.COUNTERS, RefPane.NUMBERS)
    ).map { (label, panes) -> label to panes.mapNotNull { byPane[it] } }
        .map { (label, entries) ->
            label to entries.filter {
                // A section label match keeps every entry of that section, so "life" keeps all of
                // "Everyday life". Title and subtitle matches ignore case, but glyph matches are
                // case-sensitive. Sections left with no entries are removed by the final filter.
                normalizedQuery.isEmpty() ||
                    label.contains(normalizedQuery, ignoreCase = true) ||
                    it.title.contains(normalizedQuery, ignoreCase = true) ||
                    it.subtitle.contains(normalizedQuery, ignoreCase = true) ||
                    it.glyph.contains(normalizedQuery)
            }
        }
        .filter { it.second.isNotEmpty() }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Converting 32sp through the density makes the glyph tile grow with the font scale, with 36dp
    // as the floor. At scale 1 it is 32dp, raised to 36dp. At scale 1.5 it is 48dp.
    val rowHeight = with(LocalDensity.current) { 32.sp.toDp() }.coerceAtLeast(36.dp)

    Column(modifier = Modifier.fillMaxSize().background(background)) {
        // `scrollToItem` is a suspend function, so it is launched in the composition's scope.
        // Jumping to item 0 makes the filtered results start at the top instead of at a stale
        // offset.
        ReferenceListSearch(
            value = query, onValueChange = { onQueryChange(it); scope.launch { listState.scrollToItem(0) } },
            placeholder = tr("Search references", "Поиск по справочникам")
        )
        // `weight(1f)` gives the list all the height left under the search field. The fade edges
        // follow whether the list can still scroll in each direction.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).dictionaryScrollFade(listState.canScrollBackward, listState.canScrollForward), state = listState,
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)
        ) {
            // This placeholder item is shown only when no section survives the filter.
            if (uiGroups.isEmpty()) item(key = "empty") {
                Text(
                    text = tr("No references found", "Справочник не найден"),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    color = textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center
                )
            }
            uiGroups.forEachIndexed { groupIndex, (label, entries) ->
                item(key = "g:$label") {
                    val groupShape = RoundedCornerShape(8.dp)
                    // The first card gets no top gap. The border is drawn before clipping so that
                    // the header background and row ripples stay inside the rounded corners.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .padding(top = if (groupIndex == 0) 0.dp else 8.dp)
                            .border(1.dp, divider, groupShape).clip(groupShape)
                            .background(cardBg)
                    ) {
                        Text(
                            label,
                            modifier = Modifier.fillMaxWidth().background(headerBg)
                                .padding(horizontal = 12.dp, vertical = 10.dp)
                                .semantics { heading() },
                            color = groupColor, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                            lineHeight = 18.sp
                        )
                        entries.forEachIndexed { index, entry ->
                            val isWriting = entry.pane == RefPane.WRITING
                            val writingColor = Color(0xFFB8B8B8)
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable(role = Role.Button) {
                                        // Clearing focus and hiding the keyboard before `onOpen`
                                        // keeps the search field from leaving the soft keyboard up
                                        // over the opened pane.
                                        focusManager.clearFocus()
                                        keyboardController?.hide()
                                        onOpen(entry.pane)
                                    }
                                    .heightIn(min = 52.dp)
                                    .padding(horizontal = 10.dp, vertical = 7.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The tile uses the font-scaled `rowHeight`, so the glyph box, the
                                // glyph and the divider inset below all grow together.
                                Box(
                                    modifier = Modifier.size(rowHeight)
                                        .background(if (isWriting) writingColor else Color(0xFFC64336), RoundedCornerShape(4.dp)),
                                    contentAlignment = Alignment.Center
                                ) { SettingsCenteredGlyph(entry.glyph, true, Modifier.size(rowHeight), 15.sp) }
                                // `weight(1f)` lets the text column take the width the tile and
                                // arrow leave. This width is what the subtitle measures against
                                // when it decides whether it overflows.
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                    Text(
                                        entry.title, color = if (isWriting) writingColor else textPrimary,
                                        fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp
                                    )
                                    CatalogFadingDescription(entry.subtitle, if (isWriting) writingColor else textSecondary)
                                }
                                Icon(
                                    Icons.Default.KeyboardArrowRight, null, modifier = Modifier.size(16.dp),
                                    tint = if (isWriting) writingColor else textSecondary
                                )
                            }
                            // Dividers go only between rows, never after the last one. The start
                            // inset is `rowHeight` plus the 10dp row padding plus the 8dp spacing,
                            // which lines the divider up with the text column.
                            if (index < entries.lastIndex) HorizontalDivider(
                                thickness = 1.dp, color = divider, modifier = Modifier.padding(start = rowHeight + 18.dp, end = 10.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CatalogFadingDescription(text: String, color: Color) {
    // Keyed on `text`, so a new subtitle starts out unfaded until its own layout reports overflow.
    var overflowWidth by remember(text) { mutableStateOf(false) }
    Text(
        text, modifier = Modifier.fillMaxWidth().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                // Fade out the last 32dp when the single line is cut off
                if (overflowWidth && size.width > 0f) {
                    // Fraction of the width where the fade begins. With a width of 200px and 32dp
                    // equal to 64px, it is (200−64)/200 = 0.68. A text narrower than 32dp gives a
                    // negative value, which is coerced to 0, so the whole line fades.
                    val fadeStart = ((size.width - 32.dp.toPx()) / size.width).coerceIn(0f, 1f)
                    drawRect(
                        brush = Brush.horizontalGradient(
                            0f to Color.Black,
                            fadeStart to Color.Black,
                            1f to Color.Transparent,
                            startX = 0f,
                            endX = size.width
                        ),
                        blendMode = BlendMode.DstIn
                    )
                }
            },
        color = color, fontSize = 12.sp, lineHeight = 16.sp, overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        onTextLayout = { if (overflowWidth != it.didOverflowWidth) overflowWidth = it.didOverflowWidth }
    )
}
