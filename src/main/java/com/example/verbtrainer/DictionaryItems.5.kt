package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Dropdown of actions for one word row: bookmark, study list, speak, copy and correct.
 */
@Composable
private fun WordRowMenu(
    word: WordItem,
    pal: MockPal,
    vm: QuizViewModel,
    onDismiss: () -> Unit,
) {
    // Read here because a composition local cannot be read inside the onClick lambdas below.
    val clip = LocalClipboardManager.current
    val favs = vm.favorites
    val studyIds by vm.studyListIds.collectAsState()
    // Recomputed only when the word's fields or the favorites list change. A favorite counts only
    // if its key is the written form, its type is "our" and isSameFavoriteLine accepts its
    // readings.
    val isBookmarked = remember(word.wordText, word.favReading, word.ourType, favs) {
        favs.any {
            it.itemKey == word.wordText &&
                it.itemType == "our" &&
                isSameFavoriteLine(word.wordText, word.favReading, word.ourType, it.itemKey, it.reading)
        }
    }
    val entryId = word.jmdictEntryId
    // A word without a dictionary entry id is never shown as in the study list.
    val inStudy = entryId != null && entryId in studyIds

    // Always expanded: the caller shows the menu by composing it, and onDismiss is how it is
    // removed.
    DropdownMenu(
        expanded = true,
        onDismissRequest = onDismiss,
        containerColor = pal.card,
    ) {
        // Every item runs its action and then calls onDismiss, so any choice closes the menu.
        WordRowMenuItem(
            leading = { WordRowMenuBookmarkIcon(isBookmarked, pal) },
            label = stringResource(R.string.word_menu_bookmark),
            textColor = if (isBookmarked) pal.acc else pal.tx,
            onClick = {
                vm.toggleFavorite(
                    FavoriteEntity(
                        itemType = word.favType,
                        itemKey = word.favKey,
                        reading = word.favReading,
                        translationRu = word.favRu,
                        translationEn = word.favEn,
                        jlptLevel = word.jlptLevel,
                    ),
                )
                onDismiss()
            },
        )
        WordRowMenuItem(
            leading = { WordRowMenuTextStudy(inStudy, pal) },
            label = stringResource(R.string.word_menu_study),
            textColor = if (inStudy) pal.acc else pal.tx,
            onClick = {
                vm.toggleStudyList(
                    FavoriteEntity(
                        itemType = word.favType,
                        itemKey = word.favKey,
                        reading = word.favReading,
                        translationRu = word.favRu,
                        translationEn = word.favEn,
                        jlptLevel = word.jlptLevel,
                    ),
                )
                onDismiss()
            },
        )
        WordRowMenuItem(
            leading = { WordRowMenuTextSound(pal) },
            label = stringResource(R.string.note_action_speak),
            textColor = pal.tx,
            onClick = {
                // Speak the reading, falling back to the written form when there is none.
                JapaneseTts.speak(word.favReading.ifBlank { word.wordText })
                onDismiss()
            },
        )
        WordRowMenuItem(
            leading = { WordRowMenuTextCopy(pal) },
            label = stringResource(R.string.word_menu_copy),
            textColor = pal.tx,
            onClick = {
                clip.setText(AnnotatedString(word.wordText))
                onDismiss()
            },
        )
        WordRowMenuItem(
            leading = { WordRowMenuTextCorrect(pal) },
            label = stringResource(R.string.word_menu_correct),
            textColor = pal.tx,
            onClick = {
                vm.beginPresetCorrecting(word.toWriteCard(), BlankReplacementMode.SINGLE)
                onDismiss()
            },
        )
    }
}
