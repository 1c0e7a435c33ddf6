/*
 * Fetches the stored mark for a type, key and form key, if any.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.recordFormMarkPrev(type: String, key: String, formKey: String): VerbFormMarkEntity? = formMarkDao.get(type, key, formKey)
