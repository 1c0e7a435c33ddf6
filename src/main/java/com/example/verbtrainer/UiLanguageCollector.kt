package com.example.verbtrainer

import kotlinx.coroutines.flow.FlowCollector

/**
 * При смене языка интерфейса перезагружаем вопрос, если он уже отображён.
 */
internal class UiLanguageCollector(
    private val model: QuizViewModel,
) : FlowCollector<AppLanguage> {
    /**
     * The language is stored and written to preferences under "ui_lang" on every emission, even
     * when it is unchanged.
     */
    override suspend fun emit(value: AppLanguage) {
        val old = model.uiLang
        model.uiLang = value
        model.prefs.edit().putString("ui_lang", value.code).apply()
        // Only a real change goes on to reload the question, and only when a lex question is
        // currently set.
        if (old == value) return
        kotlinx.coroutines.delay(1)
        if (model.lexQuestion != null) model.loadNextLexQuestion()
    }
}
