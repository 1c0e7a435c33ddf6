/*
 * Starts preparing the ink model once, when this composable first enters composition.
 */
package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
internal fun warmUpInkModel() {
    LaunchedEffect(Unit) { MlKitInk.ensureModel() }
}
