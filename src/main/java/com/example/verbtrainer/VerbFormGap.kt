package com.example.verbtrainer

/** Грамматическая особенность, почему формы нет: ни вводить, ни учить её не надо. */
data class VerbFormGap(
    val kind: VerbFormGapKind,
    val noteRu: String,   // одна честная фраза, ЧТО именно с этим глаголом
    val noteEn: String,
) {
    /**
     * The title comes only from kind and language, and any language other than RU gets English.
     * The verb-specific wording is in note.
     */
    fun title(lang: AppLanguage) = when (kind) {
        VerbFormGapKind.NO_SUCH_FORM -> if (lang == AppLanguage.RU) "Этой формы у глагола нет" else "This verb has no such form"
        VerbFormGapKind.OTHER_VERB -> if (lang == AppLanguage.RU) "Этой формы нет – похожее слово другое" else "No such form – the look-alike is a different verb"
    }

    fun note(lang: AppLanguage) = if (lang == AppLanguage.RU) noteRu else noteEn
}
