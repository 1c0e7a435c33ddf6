package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onInterceptKeyBeforeSoftKeyboard
import androidx.compose.ui.input.key.type

// While the search query is non-empty, Back clears it instead of leaving the
// screen. Both key-down and key-up are consumed; the query is cleared on key-up.
private fun Modifier.searchBackClears(vm: QuizViewModel): Modifier =
    onInterceptKeyBeforeSoftKeyboard { e ->
        if (e.key == Key.Back && vm.searchQuery.isNotEmpty()) {
            // Clearing on key-down would empty the query before key-up arrives, so the key-up
            // would fall through and leave the screen.
            if (e.type == KeyEventType.KeyUp) {
                vm.searchQuery = ""
            }
            true
        } else {
            // Other keys, and Back on an empty query, pass through unhandled.
            false
        }
    }

@Composable
fun formBadgeName(lang: Lang, showForms: Boolean, japaneseName: String, englishName: String): String {
    fun t(useSecond: Boolean, first: String, second: String): String = if (useSecond) second else first
    // t returns its last argument when the flag is true, so showForms true gives japaneseName and
    // false gives englishName.
    return t(showForms, englishName, japaneseName)
}

// Hiragana and katakana blocks (U+3040..U+30FF).
private fun Char.isKanaChar(): Boolean = '\u3040' <= this && this < '\u3100'
