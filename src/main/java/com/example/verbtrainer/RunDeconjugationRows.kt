package com.example.verbtrainer

// ── JP SEARCH ──
suspend fun QuizViewModel.runDeconjugationRows(formByDict: HashMap<String, DeconjForm>): List<WordEntity> { return wordDao.findByForms(formByDict.keys.toList()) }
