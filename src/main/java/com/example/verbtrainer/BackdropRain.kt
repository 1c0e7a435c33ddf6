package com.example.verbtrainer

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import java.text.BreakIterator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

/** Drei-Töne-Farb-Satz für den Rain. */
data class PeekRainPalette(
    val rain: Color, val glow: Color, val tip: Color,
)

val PEEK_RAIN_SAKURA = PeekRainPalette(Color(0xFF986082), Color(0xFF6A3860), Color(0xFFF6E9F9))

val PEEK_RAIN_SUMI = PeekRainPalette(Color(0xFF555048), Color(0xFFAE3B2F), Color(0xFFE9DFCA))

val PEEK_RAIN_SAKURA_DARK = PeekRainPalette(Color(0xFFC98BAE), Color(0xFFF2C6DC), Color(0xFF3A2836))

val PEEK_RAIN_SUMI_DARK = PeekRainPalette(Color(0xFFBDB6A6), Color(0xFFF26A52), Color(0xFF2B2723))

/** Beschleunigung (dp/s²) und Starttempo (dp/s) der Drops; nahe Drops fallen schneller. */
const val PEEK_RAIN_ACCEL = 24f
const val PEEK_RAIN_SPEED_MIN = 8f
const val PEEK_RAIN_SPEED_MAX = 18f

// Schriftgröße in sp: nah groß, fern klein.
const val PEEK_RAIN_SIZE_MIN_SP = 11f
const val PEEK_RAIN_SIZE_MAX_SP = 16f
const val PEEK_RAIN_SPACING_K = 1.25f
const val PEEK_RAIN_MAX = 80
const val PEEK_RAIN_POOL = 600
const val PEEK_RAIN_SATURATION = 90f
const val PEEK_RAIN_FADE_IN_S = 0.7f
const val PEEK_RAIN_TRAIL = 3
const val PEEK_RAIN_TRAIL_ALPHA = 0.1f
const val PEEK_RAIN_GLOW_DP = 7f
const val PEEK_RAIN_EXIT_BOOST = 10f
const val PEEK_RAIN_EXIT_FADE_FROM = 0.55f

/** Zielzahl gleichzeitiger Drops für [n] Wörter: 0 bei leerer Liste, sonst höchstens [n]. */
fun peekRainTarget(n: Int): Int {
    if (n <= 0) return 0
    // t grows from 0 at n = 0 to 1 at n ≥ 90, so the result runs from 2 up to 80 (78 + 2); n = 10
    // gives t ≈ 0.17, so 15, capped to 10; n = 90 gives 80.
    val t = (n / 90f).coerceIn(0f, 1f).pow(0.8f)
    return minOf(n, (t * 78f + 2f).roundToInt())
}

/** Farbe je Palette: enthält der Schema-Name `和`, wird Sumi gewählt, sonst Sakura. */
fun peekRainPalette(schemeName: String?, dark: Boolean): PeekRainPalette =
    if (schemeName?.contains('和') == true) {
        if (dark) PEEK_RAIN_SUMI_DARK else PEEK_RAIN_SUMI
    } else {
        if (dark) PEEK_RAIN_SAKURA_DARK else PEEK_RAIN_SAKURA
    }

private class RainDrop(
    val chars: List<String>,
    val x: Float,
    var y: Float,
    val sizePx: Float,
    val spacingPx: Float,
    val baseline: Float,   // Vertikale Zentrierung je nach realer Glyphenform
    val alpha: Float,
    val accel: Float,
    val depth: Float,      // Sortierschlüssel: größer = näher, wird zuletzt gezeichnet
    var speed: Float,      // px/s, wächst mit [accel]
    var age: Float,
)

/** Geometrie in Pixel je Skala – vorberechnet, bevor der erste Frame zeichnet. */
private class RainPx(
    val sizeMin: Float, val sizeMax: Float,
    val speedMin: Float, val speedMax: Float,
    val accel: Float, val glow: Float,
    val margin: Float, val topPad: Float,
    val slack: Float,
    val gapX: Float, val gapY: Float,    // Mindestabstand gegen Überlappung
)

/** Mutabler Feld-State, den der Loop und das Composable teilen (kein
 *  Recompose je Frame). [boost] beschleunigt den Fall beim Ausblenden, [wordsAlpha]
 *  trägt den Fade der Schicht; [w]/[h] kommen aus dem `onSizeChanged`. */
private class RainField {
    var w: Int = 0
    var h: Int = 0
    var wordsAlpha: Float = 0f
    var boost: Float = 1f
    var budget: Float = 0f
}

/** Hintergrund-Regen: die Wörter fallen zeichenweise als senkrechte Säulen.
 *  Ein einziger [withFrameNanos]-Loop hält Zeit, Drops und Spawner; gezeichnet wird
 *  über den nativen Canvas mit [R.font.noto_sans_jp]. */
@Composable
fun BackdropWordRain(
    words: List<String>,
    active: Boolean,
    palette: PeekRainPalette,
    enterK: Float,
    modifier: Modifier = Modifier,
) {
    if (words.isEmpty()) return
    val context = LocalContext.current
    val density = LocalDensity.current
    // Noto Sans JP geladen, damit die Zeichen nicht vom System-CJK-Font abhängen.
    val font = remember(context) {
        runCatching { ResourcesCompat.getFont(context, R.font.noto_sans_jp) }.getOrNull()
    }
    val paintMain = remember(font) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            if (font != null) typeface = font
        }
    }
    // Eigene Paint für das letzte Zeichen jeder Säule, da sie einen Schatten-Glow trägt.
    val paintTip = remember(font) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            if (font != null) typeface = font
        }
    }
    // Versatz zur Grundlinie, damit die Zeichen vertikal um y zentriert sitzen;
    // relativ zur Schriftgröße normiert.
    val baseRatio = remember(paintMain) {
        // This changes paintMain.textSize, which is harmless because each drop sets its own size
        // before drawing.
        paintMain.textSize = 100f
        val fm = paintMain.fontMetrics
        ((-(fm.ascent + fm.descent)) / 2f) / 100f
    }
    val px = remember(density) { with(density) { RainPx(
        PEEK_RAIN_SIZE_MIN_SP.sp.toPx(), PEEK_RAIN_SIZE_MAX_SP.sp.toPx(),
        8.dp.toPx(), 18.dp.toPx(),
        24.dp.toPx(), PEEK_RAIN_GLOW_DP.dp.toPx(),
        19.dp.toPx(), 23.dp.toPx(), 120.dp.toPx(),
        40.dp.toPx(), 35.dp.toPx(),
    ) } }

    // Gestreamt, nicht vorgeneriert; die Listen werden im Loop wiederverwendet.
    val drops = remember { ArrayList<RainDrop>() }
    val charCache = remember { HashMap<String, List<String>>() }
    val field = remember { RainField() }
    val rng = remember { Random(System.nanoTime()) }
    var tick by remember { mutableStateOf(0f) }
    // Paint braucht ARGB-Int.
    val rainArgb = palette.rain.toArgb()
    val tipArgb = palette.tip.toArgb()

    // Lebensloop: neue Drops kommen über ein Budget gedrosselt hinzu, je mehr Wörter,
    // desto dichter der Regen.
    LaunchedEffect(words, active) {
        val target = peekRainTarget(words.size)
        var prevTime = 0L
        var exitElapsed = 0f
        // Starting inactive counts the prefill as done, so a run that starts while fading out
        // never fills the field at once.
        var bedPlayed = !active   // Startteppich nur einmal je Lauf; inaktiv gestartet entfällt er
        while (true) {
            withFrameNanos { now ->
                val dt = if (prevTime == 0L) 0f
                         else ((now - prevTime).toFloat() / 1_000_000_000f).coerceIn(0f, 0.05f)
                prevTime = now
                if (active) { field.boost = 1f; field.wordsAlpha = 1f; exitElapsed = 0f
                    // The prefill waits until onSizeChanged has set a width, because spawnDrop
                    // adds nothing while w or h is 0.
                    if (!bedPlayed && field.w > 0f) {
                        // Sobald die Größe bekannt ist, gleich die Zieldichte füllen.
                        var i = 0
                        while (i < target && drops.size < target) {
                            spawnDrop(
                                drops, charCache, words, px, field, rng, baseRatio, true
                            )
                            i++
                        }
                        bedPlayed = true
                    }
                } else {
                    exitElapsed += dt
                    val e = (exitElapsed / 0.8f).coerceIn(0f, 1f)
                    // Fallbeschleunigung steigt quadratisch von 1 auf 10.
                    field.boost = e * e * 9f + 1f
                    // Ab 55 % des Ausgangs weich (Smoothstep) ausblenden.
                    val f = ((e - PEEK_RAIN_EXIT_FADE_FROM) / (1f - PEEK_RAIN_EXIT_FADE_FROM)).coerceIn(0f, 1f)
                    // At e = 0.55 this is still 1, and at e = 1 it is 0. The curve is flat at both
                    // ends, so the fade has no visible kink.
                    field.wordsAlpha = 1f - f * f * (3f - 2f * f)
                }
                stepDrops(drops, dt, field, px)
                if (active) {
                    // Spawn rate per second is 1 + n/13, capped at 12. For example, 26 words give
                    // 3 per second, and 143 or more give 12.
                    field.budget += min(12f, 1f + words.size / 13f) * dt
                    while (field.budget >= 1f && drops.size < target) {
                        spawnDrop(
                            drops, charCache, words, px, field, rng, baseRatio, false
                        )
                        // The budget is spent even when spawnDrop adds nothing (an empty word or
                        // no size yet), so a failed spawn is not retried right away.
                        field.budget -= 1f
                    }
                    // The cap keeps at most one pending spawn, so a long phase at target size does
                    // not release a burst afterwards.
                    if (field.budget > 1f) field.budget = 1f // niemals ein angesammelter Sturm
                }
                // Auch ohne Zeitfortschritt ändern, damit neu gezeichnet wird.
                tick += if (dt > 0f) dt else 0.0001f
            }
        }
    }

    // Zeichnen je Frame, über das Lesen von [tick] invalidiert.
    Canvas(modifier.onSizeChanged {
        field.w = it.width
        field.h = it.height
    }) {
        // Reading the state here subscribes the draw block to tick; the value itself is unused.
        tick
        val cv = drawContext.canvas.nativeCanvas
        // While active, the caller's enterK controls visibility; after that, the exit fade does.
        val k = (if (active) enterK else field.wordsAlpha).coerceIn(0f, 1f)
        if (k <= 0.01f) return@Canvas
        val h = size.height
        val n = drops.size
        var i = 0
        while (i < n) {
            val d = drops[i]
            val fadeIn = (d.age / PEEK_RAIN_FADE_IN_S).coerceIn(0f, 1f)
            val dk = d.alpha * fadeIn * k
            if (dk <= 0.012f) { i++; continue }
            paintMain.textSize = d.sizePx
            val len = d.chars.size
            // Schwache, nach oben versetzte Nachbilder der Säule.
            var t = PEEK_RAIN_TRAIL
            while (t >= 1) {
                val fade =
                    PEEK_RAIN_TRAIL_ALPHA * dk * (1f - t / (PEEK_RAIN_TRAIL + 1f))
                if (fade > 0.008f) {
                    paintMain.color = rainArgb
                    paintMain.alpha = (fade * 255f).roundToInt().coerceIn(0, 255)
                    // Copies are shifted upward by 0.85 spacing per step. They are drawn before
                    // the column, so the column covers them.
                    val off = -t * d.spacingPx * 0.85f
                    var i2 = 0
                    while (i2 < len) {
                        val gy = d.y + i2 * d.spacingPx + off
                        // Glyphs more than slack outside the canvas are skipped, but their drop
                        // stays in the list.
                        if (gy >= -px.slack && gy <= h + px.slack) {
                            drawGlyph(cv, paintMain, d.chars[i2], d.x, gy, d.baseline)
                        }
                        i2++
                    }
                }
                t--
            }
            // Die Säule selbst, nach unten hin deckender.
            var j = 0
            while (j < len) {
                val gy = d.y + j * d.spacingPx
                if (gy >= -px.slack && gy <= h + px.slack) {
                    // Opacity rises from 0.72·dk on the first glyph to 1.0·dk on the last. max(1,
                    // …) avoids a division by zero for a single glyph.
                    val a255 = ((j * 0.28f / max(1, len - 1) + 0.72f) * dk * 255f)
                        .roundToInt().coerceIn(0, 255)
                    if (j == len - 1) {
                        // Letztes Zeichen: Tip-Farbe mit Glow in der Regenfarbe.
                        paintTip.textSize = d.sizePx
                        paintTip.color = tipArgb
                        paintTip.alpha = a255
                        paintTip.setShadowLayer(
                            px.glow, 0f, 0f, (a255 shl 24) or (rainArgb and 0xFFFFFF)
                        )
                        drawGlyph(cv, paintTip, d.chars[j], d.x, gy, d.baseline)
                    } else {
                        paintMain.color = rainArgb
                        paintMain.alpha = a255
                        drawGlyph(cv, paintMain, d.chars[j], d.x, gy, d.baseline)
                    }
                }
                j++
            }
            i++
        }
    }
}

/** Zeichnet ein Glyph zentriert an (x, y). Der Langvokal-Strich U+30FC wird um
 *  90 Grad gedreht, damit er in der senkrechten Säule passend steht. */
private fun drawGlyph(cv: android.graphics.Canvas, p: Paint, s: String, x: Float, y: Float, baseline: Float) {
    if (s == "ー") {
        cv.save()
        // The canvas is translated before it is rotated, so the rotation pivots on the glyph
        // centre; baseline then applies along the rotated axis.
        cv.translate(x, y)
        cv.rotate(90f)
        cv.drawText(s, 0f, baseline, p)
        cv.restore()
    } else {
        cv.drawText(s, x, y + baseline, p)
    }
}

/** Bewegt jeden Drop gleichmäßig beschleunigt weiter und entfernt Drops, die
 *  samt Nachbildern unter den Rand gefallen sind. */
private fun stepDrops(drops: ArrayList<RainDrop>, dt: Float, field: RainField, px: RainPx) {
    if (dt <= 0f) return
    var i = 0
    while (i < drops.size) {
        val d = drops[i]
        d.age += dt
        // boost scales only the distance moved, not speed, so the speed a drop has built up is the
        // same once boost drops back to 1.
        d.y += (d.speed * dt + 0.5f * d.accel * dt * dt) * field.boost
        d.speed += d.accel * dt
        // The highest trail copy sits 2.55 spacings above y, so with 4 spacings the whole drop is
        // past h + slack before it is removed. Index i only advances when nothing was removed.
        if (d.y - 4f * d.spacingPx > field.h + px.slack) drops.removeAt(i) else i++
    }
}

/** Erzeugt einen Drop aus einem zufälligen Wort an einer zufälligen Position im
 *  oberen Bereich; bis zu 12 Versuche, um bestehenden Drops auszuweichen. */
private fun spawnDrop(
    drops: ArrayList<RainDrop>, charCache: HashMap<String, List<String>>,
    words: List<String>, px: RainPx, field: RainField, rng: Random, baseRatio: Float,
    prefill: Boolean,
) {
    // The drop is placed only once the field has a size; before that, nothing is added.
    if (field.w <= 0f || field.h <= 0f) return
    val word = words[rng.nextInt(words.size)]
    val chars = graphemes(word, charCache)
    if (chars.isEmpty()) return
    val t = rng.nextFloat() // zufällige Tiefe: 0 = fern (klein, langsam), 1 = nah
    val sizePx = px.sizeMin + (px.sizeMax - px.sizeMin) * t
    val spacingPx = sizePx * PEEK_RAIN_SPACING_K
    // The max() keeps each spawn range at least 1 px wide, even on very narrow or short fields or
    // with very long words.
    val maxX = max(px.margin + 1f, field.w - px.margin)
    // Startpunkt so, dass die Säule in den oberen 70 % der Höhe beginnt.
    val maxY = max(px.topPad + 1f, field.h * 0.7f - chars.size * spacingPx)
    var x = px.margin + rng.nextFloat() * (maxX - px.margin)
    var y = px.topPad + rng.nextFloat() * (maxY - px.topPad)
    var tries = 0
    while (tries < 12) {
        var overlap = false
        for (d in drops) {
            if (abs(d.x - x) < px.gapX && abs(d.y - y) < px.gapY) { overlap = true; break }
        }
        // After 12 failed tries the last position is used anyway, so a crowded field can still
        // produce overlaps.
        if (!overlap) break
        x = px.margin + rng.nextFloat() * (maxX - px.margin)
        y = px.topPad + rng.nextFloat() * (maxY - px.topPad)
        tries++
    }
    // Beim Startteppich schon gealtert, damit er nicht erst einblendet.
    val elapsed = if (prefill) (0.5f + rng.nextFloat() * 2.5f) else 0f
    drops.add(RainDrop(
        chars, x, y, sizePx, spacingPx,
        sizePx * baseRatio,
        0.30f + 0.65f * t,
        px.accel * (0.7f + 0.6f * t),
        t,
        px.speedMin + (px.speedMax - px.speedMin) * t,
        elapsed,
    ))
    // Sorting by depth after each add keeps near drops last in the list, so they are drawn on top.
    if (drops.size > 1) drops.sortWith(compareBy { it.depth })   // nah zuletzt = oben
}

/** Zerlegt [s] in Grapheme ohne Leerzeichen; das Ergebnis wird je Wort im Cache gehalten. */
private fun graphemes(s: String, cache: HashMap<String, List<String>>): List<String> =
    cache.getOrPut(s) {
        // A character BreakIterator keeps combining marks and surrogate pairs in one glyph. Blank
        // graphemes are dropped, so an all-space word yields an empty list.
        val it = BreakIterator.getCharacterInstance()
        it.setText(s)
        val out = ArrayList<String>(s.length)
        var start = it.first()
        var end = it.next()
        while (end != BreakIterator.DONE) {
            val g = s.substring(start, end)
            if (g.isNotBlank()) out.add(g)
            start = end
            end = it.next()
        }
        out
    }
