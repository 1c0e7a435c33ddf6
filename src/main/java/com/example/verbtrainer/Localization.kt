package com.example.verbtrainer

import androidx.compose.runtime.compositionLocalOf

// Defaults to English strings when no provider is present.
val LocalStrings = compositionLocalOf { Strings.forLanguage(AppLanguage.EN) }
