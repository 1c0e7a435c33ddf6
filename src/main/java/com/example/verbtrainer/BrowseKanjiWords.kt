package com.example.verbtrainer

/** Список кандзи для просмотра с текущим зерном и фильтром уровней. */
internal suspend fun browseKanjiWords(model: QuizViewModel): List<WordEntity> =
    model.wordDao.browseKanji(model.browseSeed, model.lvlAll, model.lvlList, model.lvlEmpty)
