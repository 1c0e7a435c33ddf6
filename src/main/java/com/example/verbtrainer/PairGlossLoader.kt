/*
 * Each invocation passes the stored context to PairGlosses.load; this class keeps no result.
 */
package com.example.verbtrainer

import android.content.Context
import kotlin.Pair

internal class PairGlossLoader(private val ctx: Context) {
    operator fun invoke(): Map<String, Pair<PairGloss, PairGloss>> = PairGlosses.load(ctx)
}
