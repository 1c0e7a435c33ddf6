/*
 * Builds the small part-of-speech capsules, filter chips and tag badges used by the dictionary and
 * library screens, plus helpers for verb-group labels and quiz answer focus. The public badges and
 * the filter chip take their colour from posColorFor when LocalPosTheme supplies a theme, and from
 * posColor otherwise, so a screen switches palettes just by providing that composition local.
 * Dictionary badges all render through DictBadgeFrame, which fixes their height, while the filter
 * chip pulses its fill through blinkProgress when selected. matchesPosFilter builds on primaryPos,
 * and dictBadgeTooltip falls back to posTooltip for labels it does not special-case.
 */
package com.example.verbtrainer

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Auto-focus the answer field when a quiz question opens. */
const val QUIZ_AUTOFOCUS = true

/**
 * Horizontal inset shared by the filter chip, the POS capsule text and the kanji/kana tag badges;
 * DictKanjiBadge and DictParticleBadge use 5.dp instead.
 */
val BADGE_PAD_H = 6.dp

/**
 * DictBadgeFrame applies this around its phantom line, so content placed in the frame does not add
 * it again.
 */
val BADGE_PAD_V = 2.dp

/**
 * Also sizes DictBadgeFrame's phantom line, so changing it resizes every dictionary badge,
 * including those whose content uses 13.sp.
 */
val BADGE_FONT = 10.sp

/** Centered text with excess ascent/descent trimmed. */
val BADGE_TEXT_STYLE = TextStyle(
    platformStyle = PlatformTextStyle(includeFontPadding = false),
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both
    )
)

/**
 * Replaces the badge colour's alpha outright in DictBadgeFrame, so any input colour ends up as a
 * 14% tint whatever alpha it had.
 */
private const val DICT_BADGE_FILL = 0.14f

/**
 * Theme whose part-of-speech colours the badges use; null (the default) keeps the plain
 * [posColor] palette. The dictionary screen provides the app theme here.
 */
val LocalPosTheme = staticCompositionLocalOf<AppTheme?> { null }

/**
 * Pulse of a selected chip: runs 0 → 1 → 0 and repeats, one way in [DICT_BLINK_MS].
 */
@Composable
fun blinkProgress(): Float {
    // Each caller gets its own remembered transition, which runs for as long as that composable
    // stays in composition.
    val transition = rememberInfiniteTransition(label = "blink")
    // Reverse mode makes each 500 ms leg alternate direction, so one full 0 → 1 → 0 cycle takes
    // 1000 ms.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(DICT_BLINK_MS), RepeatMode.Reverse),
        label = "blinkProgress",
    )
    // Reading the delegated value here means the calling composable recomposes on every animation
    // frame.
    return progress
}

/**
 * Length of one leg of the pulse, not of the full cycle.
 */
private const val DICT_BLINK_MS = 500

/** Primary part of speech for the library POS filter chip row (verb → Verb, adj → Adjective, noun → first POS token). */
fun primaryPos(item: WordItem): String = when (item) {
    is WordItem.Verb -> "Verb"
    is WordItem.Adj -> "Adjective"
    is WordItem.Noun -> posDisplay(item.e.pos.split(" ").firstOrNull { it.isNotBlank() } ?: "")
    is WordItem.Kanji -> "Kanji"
}

/**
 * Does [item] match the selected POS chip? Nouns tagged as counters ("ctr")
 * also answer to the Counter chip.
 */
fun matchesPosFilter(item: WordItem, selectedPos: String): Boolean {
    // For nouns the primary label comes from the first non-blank space-separated token, e.g. pos "
    // n ctr" splits to ["", "", "n", "ctr"] and uses "n"; an empty pos passes "" to posDisplay.
    if (primaryPos(item) == selectedPos) return true
    // Scans every token, so a noun whose "ctr" is not first still matches Counter; the token must
    // equal "ctr" exactly.
    if (selectedPos == "Counter" && item is WordItem.Noun)
        return item.e.pos.split(" ").any { it == "ctr" }
    return false
}

/** Compact tappable capsule for the library POS chip row; tap toggles the filter and, when turning it on, toasts the full POS label. */
@Composable
fun PosFilterChip(
    label: String,
    selected: Boolean,
    flash: () -> Float = { 0f },
    onToggleFilter: () -> Unit
) {
    // Resolved up front so the click lambda only has to toast it.
    val tip = posTooltip(label)
    val toaster = LocalToaster.current
    val theme = LocalPosTheme.current
    // The label is the key for both the themed and the plain palette.
    val color = theme?.let { posColorFor(it, label) } ?: posColor(label)
    // Themed rest fill from the dictionary palette; transparent without a POS theme.
    val rest = theme?.let { dictPalette(it)?.raisedSurface } ?: Color.Transparent
    // Only scales the existing alpha, so a transparent rest fill stays transparent.
    val restFill = if (LocalDictionaryDecoration.current)
        rest.copy(alpha = rest.alpha * DICT_CARD_ALPHA) else rest
    // Called even when unselected; the value only affects the fill while selected.
    val blink = blinkProgress()
    // Fill alpha runs from 0.06 at blink 0 to 0.28 at blink 1, e.g. 0.17 at blink 0.5.
    val container = if (selected) color.copy(alpha = 0.06f + 0.22f * blink) else restFill
    // Unselected chips keep a dimmer outline at 55% of the POS colour.
    val border = if (selected) color else color.copy(alpha = 0.55f)
    val shape = RoundedCornerShape(8.dp)
    // selected is the value from this composition, so the toast fires only when the tap turns the
    // filter on; clipping before clickable keeps the ripple inside the rounded shape.
    Surface(modifier = Modifier.clip(shape).clickable { onToggleFilter(); if (!selected) toaster(tip) }, shape = shape,
        color = container, border = BorderStroke(1.dp, border)) {
        // The chip shows posShort(label), while the toast shows the posTooltip text.
        Text(posShort(label), modifier = Modifier.padding(horizontal = BADGE_PAD_H, vertical = BADGE_PAD_V)
            .flashText(selected, flash), color = color, fontSize = BADGE_FONT,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * Group 3 yields "する" when either the reading or the infinitive ends in する, otherwise "くる"; any
 * group other than 1–3 yields "".
 */
fun verbClassKana(verb: VerbEntity): String = when (verb.group) {
    1 -> "う"
    2 -> "る"
    3 -> if (verb.reading.endsWith("する") || verb.infinitive.endsWith("する")) "する" else "くる"
    else -> ""
}

/**
 * Groups outside 1..3 give "", which VerbGroupTagBadge treats as "draw nothing".
 */
fun verbGroupRoman(group: Int): String = when (group) {
    1 -> "I"
    2 -> "II"
    3 -> "III"
    else -> ""
}

// ----- IME / focus ----

/** Bring up the keyboard and focus the answer field whenever [key] changes, if [enabled]. */
@Composable
fun rememberAnswerAutoFocus(key: Any?, enabled: Boolean = QUIZ_AUTOFOCUS): FocusRequester {
    // Remembered so the same requester survives recomposition; the caller attaches it to the
    // answer field.
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Changing key or enabled cancels a pending run and restarts it, so only the latest question
    // receives focus.
    LaunchedEffect(key, enabled) {
        if (!enabled) return@LaunchedEffect
        // A key change during this 120 ms wait cancels the effect before any focus request.
        delay(120)
        // runCatching absorbs the exception requestFocus throws when the requester is not attached
        // to any field.
        runCatching { focusRequester.requestFocus() }
        // Runs even if the focus request failed; the controller may be null, in which case nothing
        // is shown.
        keyboard?.show()
    }
    return focusRequester
}

/**
 * Uniform tinted badge shell for the dictionary POS, kanji and particle badges: same height,
 * corner radius, tinted fill and press feedback. The Surface clip/clickable handles taps.
 */
@Composable
fun DictBadgeFrame(
    color: Color,
    onClick: (() -> Unit)?,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // With a null onClick the frame gets no clip, ripple or click handling.
    val click = if (onClick != null) Modifier.clip(shape).clickable(onClick = onClick) else Modifier
    Surface(
        modifier = click,
        shape = shape,
        color = color.copy(alpha = DICT_BADGE_FILL),
        border = BorderStroke(1.dp, Color.Transparent)
    ) {
        // Phantom Text fixes badge height to a single-line measure; the real content
        // sits unclipped on top of it.
        Box(
            Modifier.padding(vertical = BADGE_PAD_V),
            contentAlignment = Alignment.Center
        ) {
            // The empty line's measured height at BADGE_FONT sets the badge height, whatever font
            // size the content uses.
            Text("", fontSize = BADGE_FONT, maxLines = 1)
            // The zero-height box is centred in the frame, and the unbounded content is centred on
            // it, so taller content such as 13.sp kanji overflows evenly above and below without
            // growing the badge.
            Box(
                Modifier.height(0.dp).wrapContentHeight(unbounded = true),
                contentAlignment = Alignment.TopStart
            ) { content() }
        }
    }
}

/** Dictionary POS capsule: tinted token + optional "· modifier" tail; tapping toasts the full POS label. */
@Composable
fun DictPosCapsule(label: String, modifierTag: String = "", group: Int = 0) {
    val toaster = LocalToaster.current
    val theme = LocalPosTheme.current
    val color = theme?.let { posColorFor(it, label) } ?: posColor(label)
    // For label "Adjective" with tag "な", dictBadgeTooltip passes "na-adjective" as the first text
    // to tr.
    val tip = dictBadgeTooltip(label, modifierTag, group)
    DictBadgeFrame(color, onClick = { toaster(tip) }) {
        val annotated = buildAnnotatedString {
            append(posShort(label))
            // The tail appears only for a non-blank tag: a 35% separator, then the tag at 72% in
            // Normal weight, which overrides the Text's Medium.
            if (modifierTag.isNotBlank()) {
                withStyle(SpanStyle(color = color.copy(alpha = 0.35f))) { append(" · ") }
                withStyle(
                    SpanStyle(color = color.copy(alpha = 0.72f), fontWeight = FontWeight.Normal)
                ) { append(modifierTag) }
            }
        }
        Text(
            text = annotated,
            modifier = Modifier.padding(horizontal = BADGE_PAD_H),
            color = color,
            fontSize = BADGE_FONT,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}

/** Kanji headword badge (single CJK char). */
@Composable
fun DictKanjiBadge(ch: String, onClick: () -> Unit) {
    val theme = LocalPosTheme.current
    // Uses the "Kanji" key; its 13.sp glyph overflows the frame's phantom line instead of
    // enlarging it.
    val color = theme?.let { posColorFor(it, "Kanji") } ?: posColor("Kanji")
    DictBadgeFrame(color, onClick) {
        Text(
            ch,
            modifier = Modifier.padding(horizontal = 5.dp),
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}

/** Particle headword badge. */
@Composable
fun DictParticleBadge(p: String, onClick: () -> Unit) {
    val theme = LocalPosTheme.current
    // Same sizing as DictKanjiBadge, coloured with the "Particle" key.
    val color = theme?.let { posColorFor(it, "Particle") } ?: posColor("Particle")
    DictBadgeFrame(color, onClick) {
        Text(
            p,
            modifier = Modifier.padding(horizontal = 5.dp),
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}

// ----- tooltips ----

/** Full-label tooltip for dictionary capsules (group/adjective-aware). */
@Composable
private fun dictBadgeTooltip(label: String, modifierTag: String, group: Int): String = when {
    // Groups outside 1..3 fall through to posTooltip(label).
    label == "Verb" && group in 1..3 -> tr(
        "Verb – group ${verbGroupRoman(group)}",
        "Verb – глагол ${verbGroupRoman(group)} группы"
    )
    // The tag must be exactly "い" or "な"; any other tag, e.g. "する", falls through to posTooltip.
    label == "Adjective" && modifierTag in listOf("い", "な") -> tr(
        "${if (modifierTag == "な") "na" else "i"}-adjective",
        "Adjective – $modifierTag-прилагательное"
    )
    else -> posTooltip(label)
}

@Composable
private fun VerbGroupTagBadge(group: Int, onClick: (() -> Unit)? = null) {
    // verbGroupRoman returns "" for unknown groups, and the early return then renders nothing.
    val roman = verbGroupRoman(group)
    if (roman.isEmpty()) return
    // Only AppTheme.DARK picks the fixed tone; every other theme uses the colour scheme.
    val dark = LocalAppTheme.current == AppTheme.DARK
    // Fixed light tone in dark mode; the theme's onSecondaryContainer otherwise.
    val color = if (dark) Color(0xFFB7B2C2) else MaterialTheme.colorScheme.onSecondaryContainer
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, color = color.copy(alpha = 1f))
    ) {
        // The minimum width makes "I", "II" and "III" badges come out equally wide when the text
        // is narrower.
        Text(
            roman,
            modifier = Modifier.widthIn(min = 23.dp).padding(vertical = BADGE_PAD_V),
            color = color,
            fontSize = BADGE_FONT,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

@Composable
private fun KanjiTagBadge(onClick: () -> Unit) {
    // Reads posColor directly and ignores LocalPosTheme, unlike DictKanjiBadge.
    val color = posColor("Kanji")
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, color = color.copy(alpha = 1f))
    ) {
        // Outline-only badge showing a fixed glyph; the transparent fill leaves the background
        // visible.
        Text(
            "字",
            modifier = Modifier.padding(horizontal = BADGE_PAD_H, vertical = BADGE_PAD_V),
            color = color,
            fontSize = BADGE_FONT,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
    }
}

@Composable
private fun KanaTagBadge(text: String, onClick: (() -> Unit)? = null) {
    // Blank text renders no badge at all.
    if (text.isBlank()) return
    // A fixed colour, independent of both app theme and POS palette.
    val color = Color(0xFFC2185B)
    val shape = RoundedCornerShape(8.dp)
    Surface(
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, color = color.copy(alpha = 1f))
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = BADGE_PAD_H, vertical = BADGE_PAD_V),
            color = color,
            fontSize = BADGE_FONT,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
    }
}
