/*
 * DisposableEffect result that clears vm.pagerSwipeBlocked when disposed.
 */
package com.example.verbtrainer

import androidx.compose.runtime.DisposableEffectResult

internal class PagerSwipeReset(private val vm: QuizViewModel) : DisposableEffectResult {
    override fun dispose() { vm.pagerSwipeBlocked = false }
}
