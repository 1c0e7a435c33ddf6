/*
 * Suspends to return the String-to-String map that DictAltForm.map builds for context.
 */
package com.example.verbtrainer

import android.content.Context

private suspend fun loadDictAltFormMap(context: Context): Map<String, String> {
    return DictAltForm.map(context)
}
