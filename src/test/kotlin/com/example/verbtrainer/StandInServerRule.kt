package com.example.verbtrainer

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
