package com.example.verbtrainer

// Элемент списка словаря: либо одна строка (Row), либо фолд — общее написание слова
// с несколькими записями (items).
sealed class DictEntry {
    data class Row(val item: WordItem) : DictEntry()
    /**
     * Data class equality compares word and the whole items list, in order.
     */
    data class Fold(val word: String, val items: List<WordItem>) : DictEntry()
}
