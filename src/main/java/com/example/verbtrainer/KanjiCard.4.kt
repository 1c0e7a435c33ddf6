package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Содержимое FlowRow в [KanjiReadingRow]: по чипу на каждое чтение
 *  и чип «особое», если count > 0. */
@Composable
fun FlowRowScope.kanjiReadingRowContent(
    readings: String,
    count: Int,
    onReadingTap: ((String) -> Unit)?,
    palette: DictPalette?,
    selected: String,
    counts: Map<String, Int>,
    color: Color,
    onSelect: (String) -> Unit
) {
    // Readings are split on both the ideographic and the ASCII comma, trimmed, and blanks are
    // dropped, so "ショク、た.べる, く.う" gives three chips and a blank string gives none.
    val items = readings.split('、', ',').map { it.trim() }.filter { it.isNotBlank() }
    items.forEach { reading ->
        val noteOk = reading.replace(".", "").replace("-", "")
        val stem = KanjiReadingSplit.stem(reading)
        val txtCount = counts[stem] ?: 0
        // A reading is tappable only with a callback and at least one match. With no callback the
        // badge is 0 and hidden, and the chip is never dimmed.
        val tappable = onReadingTap != null && txtCount > 0
        val badge = if (onReadingTap != null) txtCount else 0
        val sel = selected == stem
        val zero = onReadingTap != null && txtCount == 0
        // The remember keys cover every captured value that can change, so the lambda is rebuilt
        // when any of them changes.
        val onTap = remember(noteOk, tappable, onReadingTap, stem) {
            {
                // Одиночный тап — озвучка чтения (TTS) и, если есть
                // совпадения, onReadingTap. Двойной тап — onSelect.
                if (JapaneseTts.available && noteOk.isNotBlank()) {
                    JapaneseTts.speak(noteOk)
                }
                if (tappable && onReadingTap != null) onReadingTap(stem)
            }
        }
        val onDoubleTap = remember(onSelect, reading) { { onSelect(reading) } }
        KanjiReadingChip(
            text = reading,
            count = badge,
            color = color,
            active = sel,
            dimmed = zero,
            onTap = onTap,
            onDoubleTap = onDoubleTap
        )
    }
    // The chip is shown only when there is a positive count and a callback to receive its tap.
    if (count > 0 && onReadingTap != null) {
        val lbl = tr("other", "особое")
        val cc = palette?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
        val sel = selected == "\u0000"
        val onTap = remember(onReadingTap) { { onReadingTap("\u0000") } }
        KanjiReadingChip(
            text = lbl,
            count = count,
            color = cc,
            active = sel,
            dimmed = false,
            onTap = onTap,
            onDoubleTap = null
        )
    }
}

/** Чип одного чтения: текст + маленький приглушённый счётчик справа
 *  (если count > 0). Одиночный тап — onTap, двойной — onDoubleTap
 *  (если задан). */
@Composable
private fun KanjiReadingChip(
    text: String,
    count: Int,
    color: Color,
    active: Boolean,
    dimmed: Boolean,
    onTap: () -> Unit,
    onDoubleTap: (() -> Unit)?
) {
    val baseColor = if (dimmed) color.copy(alpha = 0.45f) else color
    val glyphColor = baseColor
    val shape = RoundedCornerShape(8.dp)
    val bg = baseColor.copy(alpha = if (active) 0.28f else 0.10f)
    // Dp.Hairline draws a one-pixel border at any density.
    val borderW = if (active) 1.dp else Dp.Hairline
    val borderCol = baseColor.copy(alpha = if (active) 1f else 0.5f)
    val border = BorderStroke(borderW, borderCol)
    // Обработчик жестов пересоздаётся только при смене onTap/onDoubleTap.
    val handler = remember(onTap, onDoubleTap) {
        PointerInputEventHandler {
            detectTapGestures(
                onTap = { onTap() },
                onDoubleTap = if (onDoubleTap != null) { _: Offset -> onDoubleTap() } else null
            )
        }
    }
    Surface(
        shape = shape,
        color = bg,
        border = border,
        modifier = Modifier.pointerInput(text, active, dimmed, onDoubleTap == null, block = handler)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                fontSize = 13.sp,
                color = glyphColor
            )
            if (count > 0) {
                Text(
                    text = count.toString(),
                    fontSize = 10.sp,
                    color = glyphColor.copy(alpha = 0.6f),
                    modifier = Modifier.padding(start = 3.dp)
                )
            }
        }
    }
}

// ============ Онный / кунный слой ============

/** Диалог с объяснением разницы между онными и кунными чтениями. */
@Composable
private fun ReadingRuleDialog(onDismiss: () -> Unit) {
    AnimatedCardDialog(onDismiss = onDismiss) {
        Text(
            text = tr(
                "On-reading: borrowed from Chinese. Kun-reading: native Japanese word.",
                "Онное чтение — китайское заимствование, кунное — родное японское слово."
            )
        )
    }
}
