package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed slot height for the role label row.
 */
private val TRT_LABEL_H = 14.dp

/**
 * Shows a small grey title line and, when both values are given, a row with
 * the two values side by side. The [modifier] is applied to the second value.
 */
@Composable
private fun TrPairSection(
    block: String,
    subject: String?,
    object_: String?,
    modifier: Modifier,
) {
    // Title line: small grey centered text.
    Text(
        text = block,
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
        lineHeight = 11.sp,
        maxLines = 1
    )
    // Without both values only the title is shown.
    if (subject == null || object_ == null) return

    // Reached only when both values are present, so the section is taller only in that case.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each value gets an equal share of the width; only the second one
        // receives the caller's modifier.
        listOf(
            subject to Modifier,
            object_ to modifier,
        ).forEach { (char, pad) ->
            Text(
                text = char,
                modifier = Modifier.weight(1f).then(pad),
                color = LocalContentColor.current,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp,
                maxLines = 1
            )
        }
    }
}

/**
 * Fixed-height row showing the role and its name ("role · name").
 */
@Composable
private fun TrRoleLabel(
    subjectRole: String,
    objectRole: String?,
    modifier: Modifier = Modifier,
) {
    // The role is tinted with its role color (dimmed); the name uses the
    // muted surface color.
    val mutedCh = MaterialTheme.colorScheme.onSurfaceVariant
    // Unbounded wrap lets each label measure at its full natural height even when that exceeds the
    // 14.dp row, so the glyphs overflow centered instead of being clipped or squeezed.
    val labelSlot = Modifier.wrapContentHeight(unbounded = true)
    // The fixed height keeps the label rows the same size whatever the text measures, so
    // neighbouring content doesn't shift.
    Row(
        modifier = modifier.height(TRT_LABEL_H),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The explicit fontSize and fontWeight take precedence over the same fields in the merged
        // badge style; the other badge settings still apply.
        Text(
            text = subjectRole,
            modifier = labelSlot,
            color = trRoleColor(subjectRole).copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
        Text(
            text = " · $objectRole",
            modifier = labelSlot,
            color = mutedCh,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
        )
    }
}
