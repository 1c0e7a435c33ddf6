/*
 * Shows a searchable list of writable kanji and, once one is picked, a tracing pad for it in place
 * of the list. The choice lives in nav.writeChar: a row tap sets it and the back link clears it.
 * Each recomposition either matches it to a loaded kanji, which shows the pad, or falls back to
 * the list. The search text, the pad's tuning values and the scroll position are also read from
 * and written to nav, so they outlast this composable.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The kanji writing pane (RefPane.WRITING): the writable kanji (WritableKanjiLoader) under the
 * pane's search; a tap picks one (WriteCharAction → nav.writeChar) and opens its writing pad,
 * whose tuning is nav's write* values. The list position is kept in [nav] under [key].
 */
@Composable
internal fun KanjiWritingPane(nav: RefNavState, key: String) {
    val ctx = LocalContext.current
    // The loader runs once per composition lifetime because of remember; a changed kanji set is
    // only seen after this pane leaves and re-enters composition.
    val all = remember { WritableKanjiLoader(ctx)() }
    // A null writeChar, or one no longer in the loaded set, matches nothing and so shows the list.
    val entry = all.firstOrNull { it.char == nav.writeChar }
    if (entry != null) {
        KanjiWritingSheet(nav, entry)
        // The early return makes the pad replace the whole list UI, search field included, rather
        // than sit above it.
        return
    }
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val q = refSearchKey(nav.writeQuery)
    // The query and each kanji go through the same refSearchKey, so a match is a substring test on
    // the normalised forms; a blank query skips filtering and shows every kanji.
    val shown = if (q.isEmpty()) all else all.filter { refSearchKey(it.char.toString()).contains(q) }
    // These are only the starting index and offset, read when the state is first created; later
    // changes to nav.pos do not scroll an existing list.
    val listState = rememberLazyListState(nav.pos(key).first, nav.pos(key).second)
    LaunchedEffect(listState) {
        // Each scroll change, as an index and offset pair, is handed to RefScrollCollector, which
        // is how the position gets back into nav for the next time the list is built.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(RefScrollCollector(nav, key))
    }
    ReferenceListSearch(value = nav.writeQuery, onValueChange = { nav.writeQuery = it }, placeholder = tr("Search", "Поиск"))
    // The empty notice sits above the LazyColumn, which is still composed but has no rows.
    if (shown.isEmpty()) Text(
        tr("Nothing found", "Ничего не найдено"),
        Modifier.fillMaxWidth().padding(32.dp),
        color = p?.hint ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center,
    )
    val strokes = tr("strokes", "черт")
    LazyColumn(Modifier.fillMaxWidth(), state = listState, contentPadding = PaddingValues(bottom = 16.dp)) {
        // Keys are built from the character alone, so the loaded list must not hold the same kanji
        // twice, since LazyColumn rejects duplicate keys.
        itemsIndexed(shown, key = { _, e -> "wr:${e.char}" }) { i, e ->
            Row(
                Modifier.fillMaxWidth().referenceStripe(i)
                    .clickable(role = Role.Button, onClick = WriteCharAction(nav, e))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(e.char.toString(), color = text, fontSize = 28.sp)
                // The count is the number of stroke entries in the kanji's data, e.g. a data set
                // with 4 strokes shows "4 strokes".
                Text("${e.data.strokes.size} $strokes", color = muted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * One kanji's writing pad: each stroke is checked as the finger lifts and the verdict is shown
 * under the pad; undo, hint and start again act on the pad's WritingState.
 */
@Composable
private fun KanjiWritingSheet(nav: RefNavState, entry: WritableKanji) {
    val p = dictPalette(LocalAppTheme.current)
    val text = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val accent = LocalMenuStyle.current.accent
    val state = rememberWritingState(entry.char.toString(), entry.data)
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            tr("← All kanji", "← Все кандзи"),
            Modifier.clickable(role = Role.Button) { nav.writeChar = null }.padding(vertical = 8.dp),
            color = accent, fontSize = 14.sp,
        )
        // idx is the zero-based index of the next stroke, so it equals the strokes already
        // accepted: after two strokes of a five-stroke kanji this reads "2 / 5" and the prompt
        // asks for stroke 3.
        Text("${entry.char}  ${state.idx} / ${state.total}", color = text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        KanjiWritingPad(
            state = state,
            tolDev = nav.writeTolDev,
            tolEnd = nav.writeTolEnd,
            mode = nav.writeMode,
            smoothing = nav.writeSmooth,
            widthMul = nav.writeWidth,
            taper = nav.writeTaper,
            taperStart = nav.writeTaperStart,
            showHint = !nav.writeMemory,
            showGlyph = nav.writeGlyph,
            paper = p?.cardBg ?: MaterialTheme.colorScheme.surface,
            line = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant,
            ink = text,
            guide = muted,
            accent = accent,
            okColor = Color(0xFF2E7D32),
            badColor = Color(0xFFC62828),
        )
        val verdict = when {
            // finished is checked before the verdict, so the last stroke's own "Right" is replaced
            // by the completion message.
            state.finished -> tr("Done: all strokes right", "Готово: все черты верны")
            else -> when (state.verdict) {
                WriteVerdict.NONE -> tr("Draw stroke ${state.idx + 1}", "Нарисуйте черту ${state.idx + 1}")
                WriteVerdict.OK -> tr("Right", "Верно")
                // mistakenFor is zero-based like idx, hence the +1 for display.
                WriteVerdict.WRONG_ORDER -> tr("Wrong order: that is stroke ${state.mistakenFor + 1}", "Не тот порядок: это черта ${state.mistakenFor + 1}")
                WriteVerdict.WRONG_DIR -> tr("Wrong direction", "Не то направление")
                WriteVerdict.TOO_SHORT -> tr("Too short", "Слишком коротко")
                WriteVerdict.ENDS_OFF -> tr("Start or end is off", "Начало или конец не там")
                WriteVerdict.OFF_LINE -> tr("Off the line", "Мимо линии")
            }
        }
        Text(verdict, Modifier.padding(vertical = 8.dp), color = text, fontSize = 15.sp)
        // These three links only call into the WritingState; the header, pad and verdict above
        // redraw from that state's new values.
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            Text(tr("Undo", "Отменить"), Modifier.clickable(role = Role.Button) { state.undo() }, color = accent, fontSize = 14.sp)
            Text(tr("Hint", "Подсказка"), Modifier.clickable(role = Role.Button) { state.reveal() }, color = accent, fontSize = 14.sp)
            Text(tr("Again", "Заново"), Modifier.clickable(role = Role.Button) { state.reset() }, color = accent, fontSize = 14.sp)
        }
    }
}
