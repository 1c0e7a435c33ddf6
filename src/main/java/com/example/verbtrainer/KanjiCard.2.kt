package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun KanjiPartsBlock(
    data: KanjiCardData,
    mnemonic: KanjiMnemonic?,
    onTap: (KanjiPartInfo) -> Unit
) {
    // The palette can be null, and each colour then falls back to the MaterialTheme scheme.
    val pal = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    val isRu = LocalStrings.current.lang == AppLanguage.RU

    Spacer(Modifier.height(8.dp))
    Column {
        KanjiPartsRow(
            data, onTap = onTap,
            title = when {
                // A mnemonic takes precedence over a graphic variant for the title, even when both
                // are present.
                mnemonic != null -> tr("Mnemonic", "Мнемоника")
                data.variant != null -> tr("Variant", "Графический вариант")
                else -> tr("Parts", "Состав")
            },
            accent = accent
        )
        if (mnemonic != null) {
            // Russian text is used only for the RU language; every other language gets the English
            // mnemonic.
            JustifiedText(
                text = if (isRu) mnemonic.ru else mnemonic.en,
                fontSize = 13.sp,
                color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(top = 2.dp),
                lineHeight = 16.sp
            )
        }
    }
}

// Clickable line that opens the given particle in the grammar reference.
@Composable
fun ParticleRefLine(particle: String, onOpen: (String) -> Unit) {
    val pal = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    val faint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    // The whole full-width row is the tap target, not just the text.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onOpen(particle) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A thin accent bar at 55% opacity marks the line as a link.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(18.dp)
                .background(accent.copy(alpha = 0.55f))
        )
        Text(
            tr("Particle $particle in the reference →",
                "Частица $particle в справочнике →"),
            color = faint, fontSize = 13.sp,
            modifier = Modifier.padding(start = 6.dp)
        )
    }
}
