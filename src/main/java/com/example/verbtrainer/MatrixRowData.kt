package com.example.verbtrainer

/**
 * Datenmodell für eine Zeile in der Konjugations-Matrix.
 *
 * @param formName    Name der Form
 * @param formJp      Japanischer Name der Form
 * @param affirmative Ergebnis positiv
 * @param negative    Ergebnis negativ
 * @param description Hinweis zur Beugungsregel
 * @param highlight   true = Zeile wird hervorgehoben
 * @param gap         Optionaler Befund zu einer Formenlücke ([VerbFormGap])
 * @param reading     Lesung (Kana) der Form, falls bekannt
 * @param romaji      Romaji der Form, falls bekannt
 * @param examples    Beispiele (Japanisch, Übersetzung)
 */
data class MatrixRowData(
    val formName: String,
    val formJp: String,
    val affirmative: String,
    val negative: String,
    val description: String,
    val highlight: Boolean = false,
    val gap: VerbFormGap? = null,
    val reading: String = "",
    val romaji: String = "",
    val examples: List<Pair<String, String>> = emptyList()
) {
    /** Zeile eines Formen-Panels: Form mit Lesung, Romaji, Übersetzung und Beispielen. */
    constructor(label: String, kanji: String, kana: String, romaji: String, translation: String,
                examples: List<Pair<String, String>>) :
        this(label, "", kanji, "", translation, reading = kana, romaji = romaji, examples = examples)
}
