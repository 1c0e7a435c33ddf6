package com.example.verbtrainer

/**
 * UI language. [code] is the value stored in settings (DataStore `language`, prefs `ui_lang`).
 */
enum class AppLanguage(val code: String) {
    EN("en"),
    RU("ru");

    companion object {
        /** An unknown or missing code gives English. */
        fun fromCode(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: EN
    }
}
