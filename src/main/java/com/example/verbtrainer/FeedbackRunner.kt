/*
 * Runs suspend blocks fire-and-forget on one shared IO scope. Its SupervisorJob keeps one failing
 * block from cancelling the others.
 */
package com.example.verbtrainer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object FeedbackRunner {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    fun launch(block: suspend () -> Unit) { scope.launch { block() } }
}
