package com.example.verbtrainer

import android.app.Application
import kotlinx.coroutines.withContext

/** Deletes both stored files of a widget backdrop; returns the result of the second delete. */
suspend fun deleteWidgetBackdrop(app: Application,
    item: WidgetBackdrop.Item): Boolean = withContext(kotlinx.coroutines.Dispatchers.IO) {
    // This result is discarded, so a failed first delete never stops the second.
    WidgetBackdrop.file(app, item.id, false).delete()
    WidgetBackdrop.file(app, item.id, true).delete()
}
