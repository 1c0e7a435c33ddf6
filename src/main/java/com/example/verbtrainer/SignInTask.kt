/*
 * Runs one sign-in attempt and shows busy meanwhile; sets errorMsg to signInFailedMsg when the
 * account step returns null, or to noConnectionMsg when the view model reports failure.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SignInTask(
    private val context: Context,
    private val signInFailedMsg: String,
    private val vm: QuizViewModel,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val noConnectionMsg: String,
) {
    suspend fun run() {
        busy.value = true
        // Clears any earlier error before this attempt.
        errorMsg.value = null
        val signed = GoogleAuthHelper.signIn(context)
        if (signed == null) {
            busy.value = false
            errorMsg.value = signInFailedMsg
            return
        }
        // busy stays true until this callback runs.
        vm.signIn(signed.idToken, signed.displayName, signed.photoUrl) { success ->
            busy.value = false
            if (!success) {
                errorMsg.value = noConnectionMsg
            }
        }
    }
}
