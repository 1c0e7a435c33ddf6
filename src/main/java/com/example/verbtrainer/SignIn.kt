package com.example.verbtrainer

internal class SignIn(
    private val viewModel: QuizViewModel,
    private val res: AuthService.AuthResult
) {
    suspend fun run() {
    // local favorites win over remote ones with the same type and key
    val merged = (viewModel.favDao.getAll() + res.favorites)
        .distinctBy { it.itemType to it.itemKey }
    merged.forEach { f ->
        viewModel.favDao.upsert(f)
    }
}
}
