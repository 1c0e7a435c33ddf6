/*
 * Item content for a lazy list of WordItem rows: for each index it looks up the item and draws it
 * with dictRow inside its own replace group. Before drawing, it records whether the scope and
 * index changed, and the composer can skip the body when neither did.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@OptIn(InternalComposeApi::class)
private class DictRowItemContent(
    private val items: List<WordItem>,
    private val dictRow: (WordItem, Composer, Int) -> Unit,
) : Function4<LazyItemScope, Int, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags. The scope and index bits are filled in only where
        // the caller left them unset: 0x4 or 0x20 when the value changed, 0x2 or 0x10 when it did
        // not.
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body is skipped only when dirty masked with 0x93 equals 0x92. For example, changed
        // 0x80 with scope and index both unchanged gives dirty 0x92. The low bit goes to
        // shouldExecute alongside this test.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // An index outside items throws here.
            val item = items[index]
            composer.startReplaceGroup(-920115240)
            sourceInformation(composer, "CN(item)*808@49058L13:DictionaryScreen.kt#x9vy63")
            dictRow(item, composer, 48)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps what the previous run of this item wrote.
            composer.skipToGroupEnd()
        }
    }
}
