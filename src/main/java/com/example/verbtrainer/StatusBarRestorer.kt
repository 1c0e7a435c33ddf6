/*
 * Serves as a disposable effect's cleanup, putting back the saved light-appearance settings of the
 * status and navigation bars when disposed.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class StatusBarRestorer(
    private val previousStatus: Boolean?,
    private val controller: WindowInsetsControllerCompat?,
    private val previousNavigation: Boolean?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null saved value or a missing controller leaves that bar unchanged.
        if (previousStatus != null) controller?.isAppearanceLightStatusBars = previousStatus
        if (previousNavigation != null) controller?.isAppearanceLightNavigationBars = previousNavigation
    }
}
