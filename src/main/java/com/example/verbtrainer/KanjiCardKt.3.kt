package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

private val PAIR_STRIPE_H = 16.dp

/**
 * Pair line: the partner word of a verb pair, with a stripe tinted by its level
 * (faded when the level is blank). Tapping the word calls onOpen with it.
 */
@Composable
fun VerbPairLine(pairWord: String, level: String, onOpen: (String) -> Unit) {
    val theme = LocalAppTheme.current
    val p = dictPalette(theme)
    val secondary = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // Only a non-null dictionary palette switches to the theme-aware level colors. Otherwise the
    // default level colors apply.
    val levelTint = if (p != null) levelColorFor(theme, level) else levelColor(level)
    // A blank level still draws the stripe, at 40% alpha of its tint, so unleveled pairs stay
    // aligned with leveled ones but read as muted.
    val accent = if (level.isBlank()) levelTint.copy(alpha = 0.4f) else levelTint
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(3.dp).height(PAIR_STRIPE_H).background(accent))
        Row(
            Modifier.padding(start = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("ペア:", color = secondary, fontSize = 12.sp, modifier = Modifier.padding(end = 5.dp))
            // Only the pair word is clickable, not the "ペア:" label. The dotted underline in the
            // secondary color marks it as tappable.
            Text(
                pairWord,
                color = p?.cardText ?: Color.Unspecified, fontSize = 16.sp,
                modifier = Modifier.clickable { onOpen(pairWord) }.dottedUnderline(secondary),
            )
        }
    }
}

/**
 * Compact mini-card shown in a dialog when a kanji part is tapped. onOpenRadical is
 * null when the part offers no radical page. Dismissal goes through onDismiss.
 */
@Composable
fun KanjiPartMiniCard(info: KanjiPartInfo, pal: DictPalette?, onDetails: (String) -> Unit, onOpenRadical: ((Int) -> Unit)? = null, onDismiss: () -> Unit) {
    val ru = LocalStrings.current.lang == AppLanguage.RU
    // With no palette, these fixed light colors are used for the surface, border, text and
    // secondary text.
    val raised = pal?.raisedSurface ?: Color(0xFFFFFFFF)
    val brd = pal?.cardBorder ?: Color(0xFFD9C9DE)
    val txt = pal?.cardText ?: Color(0xFF1E1E22)
    val sub = pal?.cardText2 ?: Color(0xFF6E6E76)
    val accent = LocalMenuStyle.current.accent
    // Falls back to the other language when the preferred one is blank. If both are blank, the
    // summary text is empty.
    val summary = if (ru) info.ru.ifBlank { info.en } else info.en.ifBlank { info.ru }
    Dialog(onDismissRequest = onDismiss) {
        // Zero elevation, so the 1dp border alone separates the card from the dialog scrim.
        Card(colors = CardDefaults.cardColors(containerColor = raised), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, brd),
            modifier = Modifier.fillMaxWidth().keepAwakeOnTouch()) {
            Column(Modifier.padding(14.dp)) {
                Text(info.char, color = txt, fontSize = 40.sp, fontFamily = FontFamily.Serif)
                Spacer(Modifier.height(8.dp))
                ExclusiveTagRow(info.usageTag, ru, true)
                Text(summary, color = txt, fontSize = 15.sp, modifier = Modifier.padding(top = 6.dp))
                PartButtons(info.char, onDetails, onOpenRadical, txt, sub, accent)
            }
        }
    }
}
