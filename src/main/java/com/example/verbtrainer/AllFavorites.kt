/*
 * Gives QuizViewModel a suspending shortcut that returns whatever favDao.getAll() yields.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.allFavorites() = favDao.getAll()
