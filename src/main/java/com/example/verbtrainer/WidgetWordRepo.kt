package com.example.verbtrainer

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first

/**
 * Источник данных для виджета J-CORE.
 * Даёт случайное слово из выбранного источника плюс размер соответствующей категории.
 *
 * Источники:
 *   • Словарь:   случайное из `words` (диапазон по id) — с фильтрацией по JLPT-уровням, если заданы.
 *   • Избранное: случайное из `favorites` с пустым статусом в запросе.
 *   • Review:    случайное из `favorites` со статусом review.
 *   • Изучено:   случайное из `favorites` со статусом learned.
 */
object WidgetWordRepo {

    const val SRC_REVIEW = "review"
    const val SRC_FAV = "fav"
    const val SRC_LEARNED = "learned"
    const val SRC_RANDOM = "random"
    val CYCLE = listOf(SRC_REVIEW, SRC_FAV, SRC_LEARNED, SRC_RANDOM)

    /** Заполняет [preferences] случайным словом из выбранного источника. Мутирует объект в памяти;
     *  запись в DataStore и запуск редрова делает вызывающий код. */
    suspend fun pickInto(context: Context, preferences: MutablePreferences) {
        val appContext = context.applicationContext
        val db = AppDatabase.getDatabase(appContext, dbScope)
        // При ошибке чтения настроек по умолчанию используется русский перевод.
        val ru = try {
            AppLanguage.fromCode(appContext.settingsDataStore.data.first()[SettingsKeys.LANGUAGE]) == AppLanguage.RU
        } catch (e: Exception) {
            true
        }

        // A missing source falls back to review and is written back, so later reads see the same
        // source.
        val src = preferences[WidgetKeys.SRC] ?: SRC_REVIEW
        preferences[WidgetKeys.SRC] = src
        preferences[WidgetKeys.RU] = ru

        if (src == SRC_RANDOM) {
            // ── Словарь: случайное из `words` по id. Учитываем фильтр уровней; если
            //    кандидат не найден — берём слово с минимальным id.
            val wordDao = db.wordDao()
            val minId = wordDao.minWordId() ?: 0
            val maxId = wordDao.maxWordId() ?: 0
            val lvlCsv = preferences[WidgetKeys.LEVELS] ?: ""
            // An empty CSV splits into one blank item, which is filtered out. An empty list means
            // no level filter.
            val levels = lvlCsv.split(",").filter { it.isNotBlank() }

            var word = if (maxId >= minId) {
                // The random id may fall in a gap or outside the chosen levels. The query then
                // retries with minId, and if that also misses, the fields below are cleared.
                val candidate = (minId..maxId).random()
                if (levels.isNotEmpty()) {
                    wordDao.wordFromIdInLevels(candidate, levels)
                        ?: wordDao.wordFromIdInLevels(minId, levels)
                } else {
                    wordDao.wordFromId(candidate) ?: wordDao.wordFromId(minId)
                }
            } else null

            // -1 marks the dictionary source. The favorites branch always writes the real count,
            // which is never negative.
            preferences[WidgetKeys.COUNT] = -1   // маркер «словарь»
            if (word == null) {
                preferences[WidgetKeys.WORD] = ""; preferences[WidgetKeys.READING] = ""
                preferences[WidgetKeys.TR] = ""; preferences[WidgetKeys.TYPE] = ""
                preferences[WidgetKeys.LEVEL] = ""
            } else {
                preferences[WidgetKeys.WORD] = word.word
                // The reading is stored empty when it equals the word itself.
                preferences[WidgetKeys.READING] = if (word.reading != word.word) word.reading else ""
                // If the translation in the chosen language is blank, the other language is used.
                preferences[WidgetKeys.TR] = if (ru) word.translationRu.ifBlank { word.translationEn } else word.translationEn.ifBlank { word.translationRu }
                val wt = word.type
                // Any type other than verb, adj or kanji is shown as noun.
                preferences[WidgetKeys.TYPE] = when (wt) { "verb" -> "verb"; "adj" -> "adjective"; "kanji" -> "kanji"; else -> "noun" }
                preferences[WidgetKeys.LEVEL] = word.level
            }
        } else {
            // ── Review / Избранное / Изучено: из favorites.
            val dao = db.favoriteDao()
            val status = when (src) {
                SRC_FAV     -> ""
                SRC_LEARNED -> "learned"
                else        -> "review"
            }
            // The word shown now is passed as lastKey. If that query finds nothing, it is repeated
            // with an empty key.
            val lastKey = preferences[WidgetKeys.WORD] ?: ""

            var fav = dao.randomByStatus(status, lastKey)
            if (fav == null) fav = dao.randomByStatus(status, "")
            // The count is taken whether or not a word was found.
            val count = dao.countByStatus(status)

            preferences[WidgetKeys.COUNT] = count
            if (fav == null) {
                preferences[WidgetKeys.WORD] = ""; preferences[WidgetKeys.READING] = ""
                preferences[WidgetKeys.TR] = ""; preferences[WidgetKeys.TYPE] = ""
                preferences[WidgetKeys.LEVEL] = ""
            } else {
                preferences[WidgetKeys.WORD] = fav.itemKey
                preferences[WidgetKeys.READING] = if (fav.reading != fav.itemKey) fav.reading else ""
                preferences[WidgetKeys.TR] = if (ru) fav.translationRu.ifBlank { fav.translationEn }
                                             else fav.translationEn.ifBlank { fav.translationRu }
                preferences[WidgetKeys.TYPE] = fav.itemType
                preferences[WidgetKeys.LEVEL] = fav.jlptLevel
            }
        }
    }

    /** Запускает/снимает воркер смены в зависимости от наличия экземпляров ЭТОГО виджета. */
    suspend fun ensureScheduled(context: Context) {
        val appContext = context.applicationContext
        val mgr = GlanceAppWidgetManager(appContext)
        // The worker runs only while at least one instance of this widget exists.
        val hasAny = mgr.getGlanceIds(JCoreWidget::class.java).isNotEmpty()
        if (hasAny) WidgetUpdateWorker.schedule(appContext) else WidgetUpdateWorker.cancel(appContext)
    }

    /** Перерисовка всех наших экземпляров — без смены слова. */
    suspend fun redrawAll(context: Context) {
        val appContext = context.applicationContext
        val mgr = GlanceAppWidgetManager(appContext)
        val ids = mgr.getGlanceIds(JCoreWidget::class.java)
        ids.forEach { id -> JCoreWidget().update(appContext, id) }
    }

    /** Берёт новое слово согласно выбранному источнику для каждого нашего экземпляра
     *  и сразу перерисовывает его. */
    suspend fun refreshAll(context: Context) {
        val appContext = context.applicationContext
        val mgr = GlanceAppWidgetManager(appContext)
        val ids = mgr.getGlanceIds(JCoreWidget::class.java)
        ids.forEach { id ->
            updateAppWidgetState(appContext, id) { prefs -> pickInto(appContext, prefs) }
            JCoreWidget().update(appContext, id)
        }
    }

    // Общий scope для AppDatabase из виджета (переживает вызов).
    private val dbScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )
}
