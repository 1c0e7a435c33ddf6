/*
 * Normalizes text for phrasebook search with NFKC, lowercasing, ё folded to е, kana folded to
 * hiragana and whitespace collapsed. Search text joins the normalized fields with newlines.
 */
@file:JvmName("PhrasebookKt")

package com.example.verbtrainer

import java.text.Normalizer
import java.util.Locale

private val phrasebookSearchWhitespace = Regex("\\s+")

fun normalizePhrasebookSearch(text: String): String =
    // Fold kana to hiragana so queries match regardless of script.
    MorphAnalyzer.toHiragana(
        Normalizer.normalize(text, Normalizer.Form.NFKC)
            .lowercase(Locale.ROOT)
            .replace('ё', 'е')
    )
        .replace(phrasebookSearchWhitespace, " ")
        .trim()

internal fun phrasebookSearchText(vararg fields: String): String =
    fields.joinToString("\n") { normalizePhrasebookSearch(it) }
