/*
 * Tells a click from a long hold. It consumes the first down, then waits up to holdMillis for that
 * pointer's release through awaitUpOrTimeout. The timeout result and the shared wasUp flag decide
 * which callback runs.
 */
package com.example.verbtrainer

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

/**
 * 長押しジェスチャーの判定：指を置き、[holdMillis] ミリ秒以内に離れれば [onClick]、
 * 離れないまま時間が経てば触覚フィードバックの後に [onLongHold] を呼ぶ。
 */
internal suspend fun AwaitPointerEventScope.awaitLongHoldOrClick(
    holdMillis: Long,
    haptic: HapticFeedback,
    onLongHold: () -> Unit,
    onClick: (() -> Unit)?
) {
    // 既に consume 済みの down も拾い、この階層で consume してから扱う。
    val down = awaitFirstDown(requireUnconsumed = false).also { it.consume() }
    val wasUp = Ref.BooleanRef()
    // 時間内に対象ポインターが消えた（離れずに終わった）ときは何も発火しない。
    val timedOut = withTimeoutOrNull(holdMillis) { awaitUpOrTimeout(down, wasUp) } == null
    when {
        timedOut -> {
            // 触覚で「長押し受理」を知らせる。
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onLongHold()
        }
        wasUp.element -> onClick?.invoke()
        else -> Unit  // キャンセル
    }
}
