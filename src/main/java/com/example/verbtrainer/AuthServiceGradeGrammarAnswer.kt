/*
 * Aborts a running request by disconnecting whatever connection the reference currently holds, on
 * the IO dispatcher.
 */
package com.example.verbtrainer

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gradeGrammarAnswer(connRef: AtomicReference<HttpURLConnection?>) {
    withContext<Unit>(Dispatchers.IO) {
        // A null reference does nothing, and disconnect failures are swallowed.
        runCatching { connRef.get()?.disconnect() }
    }
}
