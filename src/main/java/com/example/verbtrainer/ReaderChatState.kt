/*
 * Holds process-wide chat state in Compose snapshot state: the selected mode, one message list per
 * ChatMode built at startup, a separate interpreter list, and a JA streaming flag.
 */
package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf

/** Separate chat state for each mode. */
object ReaderChatState {
    var mode by mutableStateOf(ChatMode.JA)
    private val lists: Map<ChatMode, SnapshotStateList<ChatMsg>> =
        ChatMode.values().associateWith { mutableStateListOf<ChatMsg>() }
    /**
     * getValue cannot miss, because every enum value gets a list when the object is initialised.
     */
    fun list(m: ChatMode): SnapshotStateList<ChatMsg> = lists.getValue(m)
    /**
     * This is a plain var rather than snapshot state, so changing it does not trigger
     * recomposition.
     */
    var restored = false
    val jaMessages get() = list(ChatMode.JA)
    val interpreterMessages = mutableStateListOf<ChatMsg>()
    var jaStreaming by mutableStateOf(false)
}
