/*
 * Suspends to return the String-to-String map that DupMap.load produces for context.
 */
package com.example.verbtrainer

import android.content.Context

internal suspend fun loadDupMap(context: Context): Map<String, String> {
    return DupMap.load(context)
}
