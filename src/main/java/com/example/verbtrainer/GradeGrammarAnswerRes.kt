package com.example.verbtrainer

import kotlinx.coroutines.Deferred

/**
 * Дожидается результата запроса проверки ответа.
 */
private suspend fun gradeGrammarAnswerRes(
    work: Deferred<AuthService.GradeResult>,
): AuthService.GradeResult = work.await()
