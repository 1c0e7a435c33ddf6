/*
 * Splits one CSV line into fields: a quote flag keeps commas inside quotes in the field, and a
 * doubled quote there becomes one literal quote.
 */
@file:JvmName("WordNotesKt")

package com.example.verbtrainer

/** Простой CSV-разбор с поддержкой кавычек. */
fun splitCsvLine(line: String): List<String> {
    val out = ArrayList<String>(4)
    val sb = StringBuilder()
    var inQ = false
    var i = 0
    while (i < line.length) {
        val c = line[i]
        when {
            inQ -> when {
                c == '"' && i + 1 < line.length && line[i + 1] == '"' -> { sb.append('"'); i++ }
                c == '"' -> inQ = false
                else -> sb.append(c)
            }
            c == '"' -> inQ = true
            c == ',' -> { out.add(sb.toString()); sb.setLength(0) }
            else -> sb.append(c)
        }
        i++
    }
    // Adds the last field, so an empty line yields one empty field.
    out.add(sb.toString())
    return out
}
