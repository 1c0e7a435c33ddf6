/*
 * Un-hides one word by asking hiddenDao to delete the entry matching both type and key.
 */
package com.example.verbtrainer

suspend fun QuizViewModel.restoreHiddenWord(type: String, key: String) { hiddenDao.delete(type, key) }
