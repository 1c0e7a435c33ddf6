package com.example.verbtrainer

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.junit.rules.ExternalResource

/**
 * The stand-in server on loopback for one test: ServerConfig points at it, the app's database
 * starts afresh, and with [account] the stand-in credential provider signs in as that account.
 */
class StandInServerRule(private val account: StandInCredentialProvider.Account? = null) : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer(0)
        ServerConfig.override = server.baseUrl()
        account?.let {
            StandInCredentialProvider.account = it
            StandInCredentialProvider.tokenLifetimeSeconds = 3600
        }
        AppHost.closeDatabase()
    }

    override fun after() {
        AppHost.closeDatabase()
        ServerConfig.override = System.getProperty("verbtrainer.server")
        server.stop()
    }
}

/**
 * Signs in the way the account row does: SignInTask with the stand-in sign-in service. Gives the
 * error message it shows, or null.
 */
fun AppHost.signIn(): String? {
    val busy = mutableStateOf(false)
    val error = mutableStateOf<String?>(null)
    var ran = false
    activity.lifecycleScope.launch {
        SignInTask(activity, "sign-in failed", ViewModelProvider(activity)[QuizViewModel::class.java], busy, error, "no connection").run()
        ran = true
    }
    settleUntil { ran && !busy.value }
    return error.value
}
