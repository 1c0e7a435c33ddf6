/*
 * Coroutine-scope callback that only calls Feedback.load with its held context, ignoring the
 * scope.
 */
package com.example.verbtrainer

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class FeedbackAboutLoader(val ctx: Context) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        Feedback.load(ctx) }
}
