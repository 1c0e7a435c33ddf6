package com.example.verbtrainer

import androidx.compose.runtime.Composable

/** Returns [ru] when the app language is Russian, otherwise [en]. */
@Composable
fun tr(en: String, ru: String): String =
    if (LocalStrings.current.lang == AppLanguage.RU) ru else en
