/*
 * Suspends to return the set of strings that Particles.glyphs yields for context.
 */
package com.example.verbtrainer

import android.content.Context

private suspend fun loadGlyphs(context: Context): Set<String> {
    return Particles.glyphs(context)
}
