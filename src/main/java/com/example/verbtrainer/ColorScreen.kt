/*
 * Enumerates seven screens, each paired with a Russian label and an English label.
 */
package com.example.verbtrainer

enum class ColorScreen(val ru: String, val en: String) { DICT("Словарь", "Dictionary"), QUIZ("Тест", "Quiz"), GRAMMAR("Теория", "Theory"), FAV("Избранное", "Favorites"), CARD("Карточка", "Word card"), POPUP("Попапы", "Popups"), MENU("Меню", "Menu") }
