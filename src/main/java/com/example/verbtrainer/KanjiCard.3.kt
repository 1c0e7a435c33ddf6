package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of one kanji part's mini card. An own-card part shows its
 * character, reading, meaning and an optional "Details" link; every other
 * part is drawn as a [RadicalHeadCard].
 */
@Composable
@Suppress("unused")
private fun ColumnScope.kanjiPartMiniCardContent(
    info: KanjiPartInfo,
    ruMode: Boolean,
    meaning: String,
    onRadicalNavPush: ((KanjiPartInfo) -> Unit)?,
    colors: DictPalette,
    individualTitleInk: Color,
    individualTitleInkSoft: Color,
    onOpenCard: (String) -> Unit,
    individualAccent: Color,
) {
    if (info.kind == KanjiPartKind.OWN_CARD) {
        // Own-card part: character and reading, then the meaning and a link
        // to the part's own card when it has an open target.
        Column(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    info.ch,
                    color = individualTitleInk,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Medium,
                )
                // This gap stays even when the reading is blank and omitted.
                Spacer(Modifier.width(12.dp))
                if (info.reading.isNotBlank()) {
                    Text(
                        info.reading,
                        color = individualTitleInkSoft,
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
            // This gap is kept even when the meaning is blank.
            Spacer(Modifier.height(10.dp))
            if (meaning.isNotBlank()) {
                JustifiedText(
                    text = meaning,
                    color = individualTitleInk,
                    fontSize = 14.sp,
                    lineHeight = 19.sp,
                )
            }
            // Both the link and its 12 dp gap appear only when there is a target to open.
            if (info.openTarget.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weighted spacer takes the free width, so the link sits at the row's end.
                    Spacer(Modifier.weight(1f))
                    // Keyed on onOpenCard and info, so the click lambda is rebuilt only when one
                    // of them changes and stays the same object across other recompositions.
                    val openAction = remember(onOpenCard, info) {
                        { onOpenCard(info.openTarget) }
                    }
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = openAction)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            tr("Details →", "Подробнее →"),
                            color = individualAccent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
        // Own-card parts stop here and never reach RadicalHeadCard.
        return
    }
    // The suffix is added only to RADICAL parts with a non-blank parent. For example, meaning
    // "water" and parent "X" give "water · form of X", or "water · форма X" in ruMode.
    val effectiveMeaning = if (
        info.kind == KanjiPartKind.RADICAL && info.parent.isNotBlank()
    ) {
        // Combined line for radical variants — "meaning · форма parent" /
        // "meaning · form of parent", only when the parent is known.
        val suffix = if (ruMode) "форма ${info.parent}" else "form of ${info.parent}"
        "$meaning · $suffix"
    } else {
        meaning
    }
    // onOpenText is null when openTarget is blank, and onOpenRadical is null when there is no push
    // callback or radicalNumber is zero or less. In those cases the card gets no action for that
    // link.
    RadicalHeadCard(
        char = info.ch,
        meaning = effectiveMeaning,
        nameJp = info.nameJp,
        number = info.radicalNumber,
        strokes = info.radicalStrokes,
        posEn = info.posEn,
        posRu = info.posRu,
        isStroke = info.isStroke,
        ruMode = ruMode,
        colors = colors,
        onOpenText = info.openTarget
            .takeIf { it.isNotBlank() }
            ?.let { target -> remember(onOpenCard, target) { { onOpenCard(target) } } },
        // Radical navigation only for parts with a radical number.
        onOpenRadical = onRadicalNavPush
            ?.takeIf { info.radicalNumber > 0 }
            ?.let { push -> remember(push, info) { { push(info) } } },
        smallLabels = false,
    )
}
