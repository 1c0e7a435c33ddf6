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
 */
data class MatrixRowData(
    val formName: String,
    val formJp: String,
    val affirmative: String,
    val negative: String,
    val description: String,
    val highlight: Boolean = false,
    val gap: VerbFormGap? = null
)
