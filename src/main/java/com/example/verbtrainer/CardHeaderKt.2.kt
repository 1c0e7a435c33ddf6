package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun JpExampleRow(
    hasFuri: Boolean,
    jp: String,
    furi: String?,
    pal: DictPalette?,
    onWordTap: ((String, Int, String) -> Unit)?,
    onSpeak: (() -> Unit)? = null,
    speaking: Boolean = false,
    showTag: Boolean = true,
    emphasize: String? = null,
) {
    // パレット未指定時はテーマの onSurface と popAccent を使う。
    val cardInk = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
    val jpTagTint = pal?.jpTag ?: popAccent()
    // ルビ付き/タップ可能な行では JP タグを 1 行目の高さに中央揃えする。
    val needsRowSlot = hasFuri || onWordTap != null
    // ルビ付き行の 1 行目の高さ(22.4sp)を dp に換算したもの。
    val jpTextDp = with(LocalDensity.current) { 22.4f.sp.toDp() }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        if (showTag) {
            if (needsRowSlot) {
                Box(
                    modifier = Modifier.height(jpTextDp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "JP",
                        modifier = Modifier.width(22.dp).offset(x = JP_TAG_NUDGE),
                        color = jpTagTint,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        style = BADGE_TEXT_STYLE,
                    )
                }
            } else {
                // Only reached when the row has neither ruby nor taps, so the plain Text below
                // also aligns by baseline. Both use an 18.sp line height, so the tag sits on the
                // sentence's baseline.
                Text(
                    text = "JP",
                    modifier = Modifier.alignByBaseline().width(22.dp).offset(x = JP_TAG_NUDGE),
                    color = jpTagTint,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp,
                )
            }
        }
        if (onWordTap != null) {
            TappableJapaneseText(
                text = if (hasFuri) furi!! else jp,
                fontSize = 14.sp,
                color = cardInk,
                onWordTap = onWordTap,
                emphasize = emphasize,
                modifier = Modifier.weight(1f),
                trailing = if (onSpeak == null) null else {
                    { JpSpeakTrailing(speaking, jpTagTint, onSpeak = onSpeak) }
                },
            )
        } else if (hasFuri) {
            VqRubyText(furi!!, 14.sp, cardInk, modifier = Modifier.weight(1f))
        } else {
            Text(
                text = jp,
                modifier = Modifier.alignByBaseline(),
                color = cardInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
                style = wrapStyle("ja"),
            )
        }
    }
}

/**
 * Both tag branches share this value, so the tag lands at the same x with or without a row slot.
 */
private val JP_TAG_NUDGE = 0.7f.dp
/**
 * Changing this static local's value recomposes everything under the provider, not only its
 * readers.
 */
val LocalShowFurigana = staticCompositionLocalOf { true }

/** 助詞として扱う語の集合。既定は空。 */
val LocalParticleGlyphs = compositionLocalOf { emptySet<String>() }

/** 語が LocalParticleGlyphs に含まれればその語を、含まれなければ null を返す。 */
@Composable
fun particleArticleFor(word: String): String? {
    // A blank word never matches, even if the set holds a blank entry.
    return if (word.isNotBlank() && word in LocalParticleGlyphs.current) word else null
}
