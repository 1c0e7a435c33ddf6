package com.example.verbtrainer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, capture-free composable lambdas used by the settings sheet.
object ComposableSingletonsSettingsSheet {

    /**
     * Receives RowScope, so it fits only slots whose content runs inside a row.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = { Text(tr("Cancel", "Отмена")) }
}
