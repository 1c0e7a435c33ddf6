package com.example.verbtrainer

/** Разбор CSV-текста в список слов через [WordImporter.loadFromText]. */
private fun loadWordsFromCsv(csv: String): List<WordEntity> = WordImporter.loadFromText(csv)
