/*
 * Lists the colour-scheme parts a user can set, each carrying a Russian and an English label for
 * the two interface languages.
 */
package com.example.verbtrainer

/** Элемент цветовой схемы; ru/en – его подписи. */
enum class SchemeElement(val ru: String, val en: String) {
    SCREEN("Фон экрана", "Screen"),
    BLOCK("Блоки/карточки", "Blocks"),
    BORDER("Рамки", "Borders"),
    ACCENT("Акцент", "Accent"),
    TEXT("Текст", "Text"),
    TEXT2("Втор. текст", "Secondary"),
    OFF("Выкл. контролы", "Off controls"),
    ZEBRA("Зебра", "Zebra"),
    GBTN("Кнопка входа", "Sign-in button")
}
