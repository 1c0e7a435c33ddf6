/*
 * Lists the adjective forms a quiz can ask for. Each form carries a Russian and an English label,
 * an optional meaning hint and a short formation rule for い- and な-adjectives. The three getters
 * return the Russian text only for AppLanguage.RU, and the English text for every other language.
 */
package com.example.verbtrainer

enum class QuizAdjFormType(val labelRu: String, val labelEn: String,
                           val hintRu: String = "", val hintEn: String = "",
                           val ruleRu: String = "", val ruleEn: String = "") {
    PRESENT_NEG("Отрицательная", "Negative", "не…", "not…", "い: ~い→~くない; な: ~じゃない", "i: ~i→~kunai; na: ~janai"),
    PAST("Прошедшая", "Past", "был…", "was…", "い: ~い→~かった; な: ~だった", "i: ~i→~katta; na: ~datta"),
    PAST_NEG("Прошедшая отрицательная", "Past negative", "не был…", "wasn't…", "い: ~くなかった; な: ~じゃなかった", "i: ~kunakatta; na: ~janakatta"),
    /**
     * POLITE and POLITE_PAST pass empty hints, so hint() returns an empty string for them.
     */
    POLITE("Вежливая", "Polite", "", "", "+ です", "+ desu"),
    POLITE_PAST("Вежливая прошедшая", "Polite past", "", "", "い: ~かったです; な: ~でした", "i: ~katta desu; na: ~deshita"),
    ADVERB("Наречие", "Adverb", "…о, …им образом", "…ly", "い: ~い→~く; な: ~に", "i: ~i→~ku; na: ~ni"),
    TE("Срединная -て", "Te-form", "и…", "and…", "い: ~い→~くて; な: ~で", "i: ~i→~kute; na: ~de"),
    CONDITIONAL("Условная -ば", "Conditional -ば", "если…", "if…", "い: ~ければ; な: ~なら", "i: ~kereba; na: ~nara");

    fun label(lang: AppLanguage) = if (lang == AppLanguage.RU) labelRu else labelEn
    fun hint(lang: AppLanguage) = if (lang == AppLanguage.RU) hintRu else hintEn
    fun rule(lang: AppLanguage) = if (lang == AppLanguage.RU) ruleRu else ruleEn
}
