package com.example.verbtrainer

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val CARD_HEADER_TINT = false
private const val EXAMPLE_LABEL_CAP = 0.85f

// Question-note animation length and line height. Inline ruby uses its own, taller line height.
private const val NOTE_ANIM_MS = 220
private const val NOTE_LINE_HEIGHT = 1.15f
internal const val NOTE_LINE_HEIGHT_RUBY: Float = 1.65f
private val SPEAK_BESIDE_GAP = 4.dp
private val EXAMPLE_LINE_W = 2.dp
private val EXAMPLE_LINE_PAD = 10.dp
/**
 * Measured in sp, unlike its dp neighbours, so this offset scales with the user's font size.
 */
private val EXAMPLE_LINE_TOP = 13.sp
private val EXAMPLE_LABEL_SP = 11.sp
private val EXAMPLE_LINE_BOTTOM = 4.dp
private val JP_TAG_NUDGE = 0.7.dp
private val PLAY_BASELINE_NUDGE = 1.dp
internal const val STOP_GLYPH_RATIO = 0.85f

// --- Composition locals carrying read-only card state -----------------------------------
private val LocalSuggest = staticCompositionLocalOf { SuggestState("", false) }
/**
 * A change to a static local's provided value recomposes the whole provided subtree, so these suit
 * values that rarely change.
 */
private val LocalShowFurigana = staticCompositionLocalOf { true }
private val LocalParticleGlyphs = compositionLocalOf { emptySet<String>() }
private val LocalDictAltForms = compositionLocalOf { emptyMap<String, String>() }
private val LocalDupOwners = compositionLocalOf { emptyMap<String, String>() }
/**
 * With no provider, the default lambda does nothing, so messages sent through it are dropped.
 */
private val LocalToaster = staticCompositionLocalOf<(String) -> Unit> { {} }
private val LocalFuriganaReveal = compositionLocalOf { 0f }
