package com.example.verbtrainer

/** Looks up the favorite's word by its item key and converts it to a noun. */
private suspend fun loadFavoriteNoun(model: QuizViewModel, fav: FavoriteEntity): NounEntity? =
    model.wordDao.getByWord(fav.itemKey)?.toNoun()
