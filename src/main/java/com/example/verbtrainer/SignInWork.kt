/*
 * Completes a Google sign-in and loads the cloud account into the view model. The token is
 * exchanged with AuthService, the account and sync version are saved, and the incoming stats,
 * hidden words, grammar and counters are merged into local state. The steps run in a fixed order,
 * and onResult reports the outcome at the end.
 */
package com.example.verbtrainer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SignInWork(
    private val name: String,
    private val photoUrl: String,
    private val idToken: String,
    private val model: QuizViewModel,
    private val onResult: (Boolean) -> Unit,
) {
    suspend operator fun invoke() {
        val data = AuthService.signInWithGoogle(idToken)
        // A failed exchange reports false at once, so no account, version or merged data is
        // stored.
        if (data == null) {
            onResult(false)
            return
        }
        model.saveAccount(data.token, data.email, data.sub, name, photoUrl)
        // The sync version is set after the account is saved and before any incoming data is
        // merged.
        model.syncVersion = data.version
        withContext(Dispatchers.IO) { SignIn(model, data).run() }
        // Объединяем облачный набор изученной грамматики с локальным и закрепляем флаг.
        model.setGrammarStudiedFromSync(model.grammarStudied + data.grammarStudied)
        model.prefs.edit().putBoolean("grammar_studied_seeded", true).apply()
        // Слияние статистики, скрытых слов и грамматики — на IO-потоке.
        withContext(Dispatchers.IO) {
            model.mergeIncomingStats(data.wordStats)
            model.mergeIncomingHidden(data.hiddenWords)
            model.mergeIncomingGrammarStats(data.grammarStats)
        }
        model.applyQuizCounters(data.quizCounters)
        model.loadFavorites()
        // doPush is called only after every merge, the counters and the favorites load have
        // finished.
        model.doPush()
        // True is reported only after every earlier step has returned.
        onResult(true)
    }
}
