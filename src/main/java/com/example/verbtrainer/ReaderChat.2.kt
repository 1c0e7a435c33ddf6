package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

// Repeats of ChatMode (ChatMode.kt) and another version of ReaderChatState (ReaderChatState.kt);
// the rest of this piece is in ReaderChat.kt.

enum class ChatMode { JA, RU, TRANSLATE }

object ReaderChatState {
    // One chat per mode; a missing list is a fresh chat.
    val sessions = mutableMapOf<ChatMode, SnapshotStateList<ChatMsg>>()
    /**
     * Snapshot state, so a mode change recomposes the pane and re-keys the scroll effect below.
     */
    var mode by mutableStateOf(ChatMode.JA)
    var restored = false
    val jaMessages get() = list(ChatMode.JA)
    /**
     * getOrPut stores an empty list the first time a mode is read. A mode's chat therefore
     * survives switching away and back, and this never returns null. The map itself is a plain
     * map, so adding a key is not a snapshot change; only edits to the returned list recompose the
     * pane.
     */
    fun list(mode: ChatMode) = sessions.getOrPut(mode) { mutableStateListOf() }
    val interpreterMessages = mutableStateListOf<ChatMsg>()
    var jaStreaming by mutableStateOf(false)
}
