/*
 * Renders one row of a lazy list of learning items. It first decides whether the row must
 * recompose, then builds the row for items[index] with two remembered click handlers. The skip
 * handler calls vm.skipLexLearning and stores an undo entry without old stats. The reset handler
 * calls vm.resetLexLearning and stores the old stats it reports. Both handlers write to the shared
 * undoState, so the latest action replaces any earlier undo entry.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class LexItemContent(
    private val items: List<QuizViewModel.LexLearningItem>,
    private val strings: Strings,
    private val cardBg: Long,
    private val border: Long,
    private val text: Long,
    private val secondary: Long,
    private val accent: Long,
    private val vm: QuizViewModel,
    private val undoState: MutableState<LexUndo?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty: Int = flags
        val ip: Int
        // When the caller left the scope bits (mask 6) clear, this asks whether the scope changed
        // and records 4 if it did or 2 if not.
        if (flags and 6 == 0) {
            ip = dirty or if (composer.changed(scope)) 4 else 2
        } else {
            ip = dirty
        }
        // The index gets the same treatment with mask 48, recording 32 or 16; for example, both
        // unchanged adds 2 or 16, which is 18.
        if (ip and 48 == 0) {
            dirty = ip or if (composer.changed(index)) 32 else 16
        } else {
            dirty = ip
        }
        // The body is skipped only when dirty and 147 equals 146 and the composer allows it, for
        // example with flags 128 and the scope and index both unchanged.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index comes from the lazy list and must lie within items.
            val item = items[index]
            composer.startReplaceGroup(-625260624)
            sourceInformation(composer,
                    "CN(w)*182@11105L50,183@11199L123,180@10947L376:LexLearningScreen.kt#x9vy63")
            val isRu: Boolean = strings.lang == AppLanguage.RU
            sourceInformationMarkerStart(composer, 672571693,
                    "CC(remember):LexLearningScreen.kt#9igjgp")
            // The handler is rebuilt when the vm instance or the item changes, or when the slot
            // still holds Composer.Empty; otherwise the stored lambda is reused.
            val changed: Boolean = composer.changedInstance(vm) or composer.changed(item)
            val rememberedValue: Function0<Unit>
            var it: Any? = composer.rememberedValue()
            if (changed || it === Composer.Empty) {
                rememberedValue = {
                    vm.skipLexLearning(item)
                    undoState.value = LexUndo(item, null)
                }
                composer.updateRememberedValue(rememberedValue)
                it = rememberedValue
            }
            it = it as Function0<*>
            sourceInformationMarkerEnd(composer)
            // Both remember blocks must always run in this order, because remembered values are
            // read back by position.
            sourceInformationMarkerStart(composer, 672574774,
                    "CC(remember):LexLearningScreen.kt#9igjgp")
            val changed2: Boolean = composer.changedInstance(vm) or composer.changed(item)
            var it2: Any? = composer.rememberedValue()
            if (changed2 || it2 === Composer.Empty) {
                val rememberedValue2: Function0<Unit> = {
                    vm.resetLexLearning(item) { old ->
                        undoState.value = if (old != null) LexUndo(item, old) else null
                    }
                }
                composer.updateRememberedValue(rememberedValue2)
                it2 = rememberedValue2
            }
            it2 = it2 as Function0<*>
            sourceInformationMarkerEnd(composer)
            // The last argument, 0, passes no change flags to the row.
            `LexLearningRow-9wznIEA`(item, isRu, cardBg, border, text, secondary, accent, it as Function0<Unit>,
                    it2 as Function0<Unit>, composer, 0)
            // This closes the group opened before reading the item, so the two must stay balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The row keeps its previous output when nothing it reads has changed.
            composer.skipToGroupEnd()
        }
    }
}
