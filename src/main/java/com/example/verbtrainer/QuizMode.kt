package com.example.verbtrainer

/**
 * Quiz mode: WRITE or CLOZE.
 */
enum class QuizMode { WRITE, CLOZE }
