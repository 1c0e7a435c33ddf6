package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable private fun ColumnScope.VqVerbCardExamples(theory: TrTheory, strings: Strings) {
    VqRubyText(theory.vi.what, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vi.particle, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vi.remember, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    StyledMini2(strings.pExample to tr("Translation", "Перевод"), theory.vi.examples)
    VqRubyText(theory.vi.sample, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
}
@Composable fun VerbGroupTheoryDialog(highlightGroup: Int?, onDismiss: () -> Unit) {
    val strings = localStrings.current
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        var isLarge by remember { mutableStateOf(false) }
        // Incremented on each back press while isLarge is set
        var webRemount by remember { mutableStateOf(0) }
        // While isLarge is false this handler is disabled, so back presses pass to the next
        // handler instead of bumping webRemount.
        BackHandler(enabled = isLarge) { webRemount++ }

        // Capped against the screen height rather than the window, so a 800dp screen limits the
        // card to 720dp; longer content must scroll inside it.
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp

        val fraction = 0.95f
        val maxHeightFraction = 0.9f
        Card(
            modifier = Modifier.fillMaxWidth(fraction)
                .heightIn(max = screenHeight * maxHeightFraction),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(0.dp),
            border = BorderStroke(1.dp, dictPalette(localAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED))
        ) {
            // webRemount is passed down as remountTrigger so each back press while large reaches
            // the content as a changed value.
            VerbGroupTheoryCardContent(
                dismiss = dismiss,
                remountTrigger = webRemount,
                isLarge = isLarge,
                onLargeChange = { isLarge = it },
                strings = strings,
                highlightGroup = highlightGroup
            )
        }
    }
}
