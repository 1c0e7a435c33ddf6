package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs WidgetBackdrop.missing on the IO dispatcher. */
suspend fun missingWidgetBackdrops(app: Application): List<WidgetBackdrop.Item> =
    withContext(Dispatchers.IO) { WidgetBackdrop.missing(app) }
