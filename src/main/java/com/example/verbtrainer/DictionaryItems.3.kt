package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

// Rounded, bordered card that holds the word row menu entries.
@Composable
private fun WordRowMenuSurface(
    pal: MockPal,
    flag: Boolean,
    strings: Strings,
    model: QuizViewModel,
    item: WordItem,
    clipboard: ClipboardManager,
    onAction: () -> Unit,
    value: Long,
    onDismiss: () -> Unit,
) {
    // Colours come from pal, while the corner radius and border width stay fixed.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = pal.card,
        border = BorderStroke(1.dp, pal.border),
    ) {
        // Arguments are positional, so they must follow WordRowMenuContent's parameter order,
        // which puts onDismiss before clipboard, unlike this function's own order.
        WordRowMenuContent(
            pal,
            flag,
            strings,
            model,
            item,
            onDismiss,
            clipboard,
            onAction,
            value,
        )
    }
}
