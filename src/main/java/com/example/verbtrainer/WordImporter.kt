package com.example.verbtrainer

import android.content.Context

/**
 * Загрузка словаря в базу: разбор CSV (формат — см. [CsvImporter]) из assets или из текста,
 * скачанного с сервера, версия набора и запись слов через [WordDao].
 */
object WordImporter {

    /** Слова встроенного словаря; пустой список, если asset не читается. */
    fun loadFromAssets(context: Context): List<WordEntity> = try {
        loadFromText(context.assets.open(CsvImporter.ASSET).bufferedReader(Charsets.UTF_8).use { it.readText() })
    } catch (_: Exception) { emptyList() }

    /** Разбор CSV-текста в список слов. */
    fun loadFromText(csv: String): List<WordEntity> = CsvImporter.parseRows(csv)

    /** То же, что [loadFromText]. */
    fun parse(text: String): List<WordEntity> = loadFromText(text)

    /** Версия из первой строки текста ("#version,N"); 0, если её нет. */
    fun versionFromText(text: String): Int {
        val first = text.lineSequence().firstOrNull { it.isNotBlank() } ?: return 0
        return versionOf(first)
    }

    /** Версия встроенного словаря; 0, если asset не читается или версии нет. */
    fun versionFromAssets(context: Context): Int = try {
        context.assets.open(CsvImporter.ASSET).bufferedReader(Charsets.UTF_8).use { r ->
            versionOf(r.readLine() ?: "")
        }
    } catch (_: Exception) { 0 }

    private fun versionOf(line: String): Int =
        if (line.startsWith("#version,")) line.substringAfter(",").trim().toIntOrNull() ?: 0 else 0

    /**
     * Записывает слова (строка с тем же word, reading, type заменяется) и пересобирает
     * полнотекстовый индекс по таблице words.
     */
    suspend fun importWords(words: List<WordEntity>, dao: WordDao) {
        dao.insertAll(words)
        dao.rebuildFts()
    }
}
