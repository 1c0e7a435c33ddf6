/*
 * Renders one chat row as a ChatBubble for a lazy list, and turns a long press into a translation
 * toggle for that row. The list data, colours and shared mutable state are captured once, so each
 * call to invoke needs only the row index. translatingIdx marks which row is currently
 * translating, and busy is handed through to toggleTranslation.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

internal class ChatItemContent(
    private val items: List<ChatMsg>,
    private val mode: ChatMode,
    private val palette: DictPalette?,
    private val accent: Color,
    private val textColor: Color,
    private val text2: Color,
    private val showFurigana: Boolean,
    private val onWordTap: (String, Int, String?) -> Unit,
    private val msgs: SnapshotStateList<ChatMsg>,
    private val uiLang: String,
    private val scope: CoroutineScope,
    private val translatingIdx: MutableState<Int>,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        val m = items[i]
        // The tag ties the bubble to mode and position, for example "reader_chat#JA#3" for row 3
        // in JA mode, so the same message gets a different tag if rows shift.
        val sourceCacheKey = "reader_chat#${mode.name}#$i"
        val showTranslationToggle = mode != ChatMode.TRANSLATE
        val isTranslating = translatingIdx.value == i
        // Keyed on msgs, uiLang, scope and i, so the lambda is rebuilt only when one of those
        // changes.
        val onLongClick = androidx.compose.runtime.remember(msgs, uiLang, scope, i) { { toggleTranslation(msgs, uiLang, scope, busy, translatingIdx, i) } }

        ChatBubble(
            msg = m,
            tag = sourceCacheKey,
            palette = palette,
            accent = accent,
            textColor = textColor,
            text2 = text2,
            showFurigana = showFurigana,
            onWordTap = onWordTap,
            canTranslate = showTranslationToggle,
            translating = isTranslating,
            onTranslate = onLongClick,
        )
    }
}
