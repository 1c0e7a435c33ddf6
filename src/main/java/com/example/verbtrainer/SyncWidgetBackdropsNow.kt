package com.example.verbtrainer

import android.app.Application
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Тихо подтянуть фоны для виджета: манифест, файлы фонов, перерисовка.
 *  Без виджета ничего не делаем. */
suspend fun QuizViewModel.syncWidgetBackdropsNow(app: Application) {
    // A failing widget lookup counts as no widget, so sync is skipped.
    val hasWidget = runCatching {
        GlanceAppWidgetManager(app).getGlanceIds(JCoreWidget::class.java).isNotEmpty()
    }.getOrDefault(false)
    if (!hasWidget) return
    // Без локального манифеста версия «неизвестна» (-1).
    val haveVersion = if (WidgetBackdrop.manifestExists(app)) {
        // Manifest present but no stored version reads as 0.
        prefs.getInt("widget_backdrops_version", 0)
    } else -1
    val (manJson, remoteVer) = UpdateService.downloadBackdropManifest(
        haveVersion, "widget-backdrops") ?: return
    // written — нужно ли перерисовать виджеты
    var written = false
    if (manJson.isNotBlank()) {
        val removed = withContext(Dispatchers.IO) {
            applyWidgetBackdropManifest(app, manJson)
        }
        // The version is saved only for a non-blank manifest, after stale files are removed.
        prefs.edit().putInt("widget_backdrops_version", remoteVer).apply()
        // A first sync (version -1) needs a redraw even when nothing was removed.
        written = removed > 0 || haveVersion < 0
    }
    val todo = withContext(Dispatchers.IO) {
        missingWidgetBackdrops(app)
    }
    for (w in todo) {
        var hasLocal = true
        // Светлый, затем тёмный вариант; после первой неудачи дальше не качаем.
        for (dark in listOf(false, true)) {
            if (!hasLocal) continue
            hasLocal = UpdateService.downloadBackdropFile(
                w.id, dark, WidgetBackdrop.file(app, w.id, dark),
                if (dark) w.bytesD else w.bytesL,
                if (dark) w.darkSha else w.lightSha,
                "widget-backdrops")
        }
        // If either variant failed, both files of the item are deleted instead.
        if (hasLocal) written = true else withContext(Dispatchers.IO) {
            deleteWidgetBackdrop(app, w)
        }
    }
    if (manJson.isNotBlank() || todo.isNotEmpty()) written = true
    if (written) {
        // Redraw errors are ignored.
        runCatching { WidgetWordRepo.redrawAll(app) }
    }
    // Counts items attempted, including failed downloads.
    val cached = todo.size
    val has = withContext(Dispatchers.IO) {
        countWidgetBackdrops(app)
    }
    Log.d("JCoreWidgetBd",
        "фоны виджета: версия $remoteVer, скачано $cached, в кэше $has")
}
