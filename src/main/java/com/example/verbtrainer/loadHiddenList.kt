/*
 * Returns the hidden words list by passing through the hidden-word DAO's getAll result.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.loadHiddenList(): List<HiddenWordEntity> = hiddenDao.getAll()
