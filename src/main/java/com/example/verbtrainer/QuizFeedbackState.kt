package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Whether the quiz feedback row was dismissed. */
class QuizFeedbackState {
    /**
     * Snapshot state, so composables reading it recompose when it changes.
     */
    var dismissed by mutableStateOf(false)
}
