package com.example.verbtrainer

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Holds the Application rather than an Activity, so it outlives configuration changes.
 */
class QuizViewModel(application: Application) : AndroidViewModel(application) {
}
