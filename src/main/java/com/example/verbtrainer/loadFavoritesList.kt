/*
 * Returns the favorites list by passing through the favorites DAO's getAll result.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadFavoritesList(): List<FavoriteEntity> = favDao.getAll()
