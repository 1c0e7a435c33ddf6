package com.example.verbtrainer

/**
 * NONE stands for no origin without making the type nullable.
 */
enum class EntryOrigin { TEXT, QUIZ, NONE }
