package com.example.verbtrainer

import androidx.compose.material3.ButtonColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

// The restart wrappers that forward changed flags to the chat bubble, header link, mode pill and
// reader pane (the speech toggle, the state setter and the pane's disposal effect are in ReaderChat.kt).

// In the restart wrappers below the trailing Int is passed in but not used.

internal fun restartChatBubble(
    msg: ChatMsg,
    voice: String,
    palette: DictPalette,
    bubbleColor: Long,
    textColor: Long,
    borderColor: Long,
    isUser: Boolean,
    content: Function3<*, *, *, *>,
    speakable: Boolean,
    isPending: Boolean,
    onSpeak: Function0<Unit>,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) {
    // Only the first flag word gets bit 0 set, which makes this re-run forced so the body is not
    // skipped; changed1 is only passed through updateChangedFlags.
    ChatBubble_Pvvwsno(
        msg, voice, palette, bubbleColor, textColor, borderColor, isUser, content, speakable, isPending, onSpeak,
        composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1),
    )
}

internal fun restartHeaderLink(
    label: String,
    color: Long,
    onClick: Function0<Unit>,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    // Setting bit 0 before updateChangedFlags makes the restarted call run its body instead of
    // skipping on unchanged arguments.
    HeaderLink_iJQMabo(label, color, onClick, composer, updateChangedFlags(changed or 1))
}

internal fun restartModePill(
    label: String,
    selected: Boolean,
    containerColor: Long,
    contentColor: Long,
    borderColor: Long,
    modifier: Modifier,
    enabled: Boolean,
    onClick: Function0<Unit>,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    ModePill_8dZTq4M(
        label, selected, containerColor, contentColor, borderColor, modifier, enabled, onClick, composer,
        updateChangedFlags(changed or 1),
    )
}

internal fun restartReaderChatPane(
    model: QuizViewModel,
    palette: DictPalette,
    background: Long,
    isOpen: Boolean,
    colors: ButtonColors,
    onBack: Function0<Unit>,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    ReaderChatPane_T042LqI(model, palette, background, isOpen, colors, onBack, composer, updateChangedFlags(changed or 1))
}
