package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Font sizes for the card word: full size, the smallest step, and the wrapped size.
val CARD_WORD_SP = 34.sp
val CARD_WORD_MIN_SP = 17.sp
val CARD_WORD_WRAP_SP = 22.sp

fun DrawScope.drawKanjiPlate(layout: TextLayoutResult, color: Color) {
    val text = layout.layoutInput.text.text
    for (i in text.indices) {
        if (!isIdeograph(text[i])) continue
        // The bounding box is read per character, and characters it cannot be measured for get no
        // plate.
        val box = runCatching { layout.getBoundingBox(i) }.getOrNull() ?: continue
        val w = box.right - box.left
        if (w <= 0f) continue
        // The plate follows fixed proportions of the measured advance rather than the
        // glyph shape: 90% of it wide, 0.917 of it tall, its top 0.835 of it above the
        // baseline, plus the vertical padding on both sides.
        val baseline = runCatching { layout.getLineBaseline(layout.getLineForOffset(i)) }
            .getOrNull() ?: continue
        val left = box.left + 0.05f * w
        // With a 20 px advance the plate is 18 px wide, inset 1 px on each side, and its top sits
        // 16.7 px above the baseline.
        val top = baseline - 0.835f * w
        val pad = KANJI_PLATE_VPAD.toPx()
        val padLeft = left
        val padTop = top - pad
        val padW = 0.9f * w
        val padH = 0.917f * w + 2 * pad
        drawSoftPlate(
            topLeft = Offset(padLeft, padTop), size = Size(padW, padH),
            radius = w * 0.13f, color = color
        )
    }
}

/**
 * Index of the character under [pos] on the line at its height, or null when the
 * text is empty or the line can't be measured. A miss within the line resolves to
 * the line's first character when [pos] lies left of it, otherwise to the line's
 * last character.
 */
fun charIndexAt(layout: TextLayoutResult, pos: Offset): Int? {
    val text = layout.layoutInput.text.text
    if (text.isEmpty()) return null
    val line = runCatching { layout.getLineForVerticalPosition(pos.y) }.getOrNull() ?: return null
    val start = runCatching { layout.getLineStart(line) }.getOrNull()
        ?.coerceIn(0, text.length) ?: return null
    // visibleEnd = true leaves trailing whitespace out, so a tap past the word lands on its last
    // visible character.
    val end = runCatching { layout.getLineEnd(line, visibleEnd = true) }.getOrNull()
        ?.coerceIn(0, text.length) ?: return null
    if (start >= end) return null
    for (i in start until end) {
        val box = runCatching { layout.getBoundingBox(i) }.getOrNull() ?: continue
        // The half-open range sends a tap exactly on a shared edge to the right-hand character.
        if (pos.x >= box.left && pos.x < box.right) return i
    }
    val firstBox = runCatching { layout.getBoundingBox(start) }.getOrNull()
    return if (firstBox != null && pos.x < firstBox.left) start else end - 1
}
/**
 * Soft-edged plate: twelve rounded rects around [topLeft]/[size], each offset by
 * its own travel, with per-layer alphas chosen so the stacked opacity follows a
 * smoothstep curve up to 0.75.
 */
fun DrawScope.drawSoftPlate(topLeft: Offset, size: Size, radius: Float, color: Color) {
    val maxTravel = size.width * 0.30f
    val layers = 12
    var prevOpacity = 0f
    for (i in 0 until layers) {
        // Travel runs from +0.09 of the width on the first layer down to -0.21 on the last, so
        // faint layers spread outward and denser ones shrink inward.
        val travel = (0.3f - i / (layers - 1f)) * maxTravel
        val t = (i + 1f) / layers
        val opacity = 0.75f * t * t * (3f - 2f * t)
        val s = 1f - prevOpacity
        // Solves prev + a * (1 - prev) = opacity, so each layer adds only the missing opacity over
        // what is already drawn. At t = 1 the stack reaches 0.75.
        val drawAlpha = if (prevOpacity >= 1f) 0f else ((opacity - prevOpacity) / s).coerceIn(0f, 1f)
        prevOpacity = opacity
        if (drawAlpha <= 0f) continue
        val w = size.width + 2 * travel
        val h = size.height + 2 * travel
        // Negative travel can shrink a layer to nothing, and such layers are skipped.
        if (w <= 0f || h <= 0f) continue
        // The corner radius shrinks with the layer and never goes below zero.
        val cr = (radius + travel).coerceAtLeast(0f)
        drawRoundRect(
            color = color.copy(alpha = drawAlpha),
            topLeft = Offset(topLeft.x - travel, topLeft.y - travel),
            size = Size(w, h), cornerRadius = CornerRadius(cr, cr)
        )
    }
}

private fun isKanji(c: Char) = isIdeograph(c)

/** Reads the latest layout at call time. */
private fun currentLayout(state: MutableState<TextLayoutResult?>) = state.value

/** Nearest kanji index around [start], checking left before right at each distance. */
private fun nearestKanji(form: String, start: Int): Int? {
    // The start index itself is never tested; the caller checks it first. Equal distances favour
    // the left side.
    for (delta in 1 until form.length) {
        val left = start - delta
        val right = start + delta
        if (left >= 0 && isKanji(form[left])) return left
        if (right < form.length && isKanji(form[right])) return right
    }
    return null
}

/**
 * One alternative form as a single tappable word: tapping reports the kanji under
 * the tap (or the nearest one) to [onKanjiTap], and double-tap calls [onCopy].
 * Kanji plates are drawn only when [onKanjiTap] is set.
 */
@Composable
private fun AltFormWord(form: String, color: Color, onKanjiTap: ((String) -> Unit)?, onCopy: () -> Unit) {
    // Keyed on form, so a layout measured for an earlier word is never used for the new one.
    val layout = remember(form) { mutableStateOf<TextLayoutResult?>(null) }
    val ink = LocalAppTheme.current
        .let { dictPalette(it) }?.kanjiHl
        ?: Color(0xFFF6E9F9)
    Text(
        text = form,
        modifier = Modifier
            .drawBehind { currentLayout(layout)?.let { if (onKanjiTap != null) drawKanjiPlate(it, ink) } }
            .pointerInput(form) {
                detectTapGestures(
                    onDoubleTap = { onCopy() },
                    onTap = { pos ->
                        if (onKanjiTap == null) return@detectTapGestures
                        val l = currentLayout(layout) ?: return@detectTapGestures
                        val idx = charIndexAt(l, pos)?.coerceIn(0, form.length - 1) ?: return@detectTapGestures
                        (if (isKanji(form[idx])) idx else nearestKanji(form, idx))
                            ?.let { onKanjiTap(form[it].toString()) }
                    }
                )
            },
        color = color, fontSize = ALT_FORM_FONT,
        softWrap = false, maxLines = 1,
        onTextLayout = { layout.value = it }
    )
}

private fun copyAltForm(cb: ClipboardManager, form: String, showToast: (String) -> Unit, prefix: String) {
    val annotated = AnnotatedString(form)
    cb.setText(annotated)
    showToast(prefix + form)
}
private fun copyAltFormSecond(cb: ClipboardManager, form: String, showToast: (String) -> Unit, prefix: String) {
    cb.setText(AnnotatedString(form))
    showToast(prefix + form)
}
// Vertical padding added above and below each kanji plate.
private val KANJI_PLATE_VPAD = 1.dp
private val ALT_FORM_FONT = 16.sp
