package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    // ── Избранное ────────────────────────────────────────────────────────────
    private lateinit var prefs: SharedPreferences
    private lateinit var favDao: FavoriteDao

    // Ключи избранного (см. favKey) для быстрой проверки «в избранном ли»
    val favoriteKeys: SnapshotStateList<String> = mutableStateListOf()

    private var favoritesRestoreChecked = false

    fun loadFavorites() {
        viewModelScope.launch {
            var list = withContext(Dispatchers.IO) { favDao.getAll() }
            // Пустая база и восстановление ещё не пробовали — поднимаем избранное из резервной копии
            if (list.isEmpty() && !favoritesRestoreChecked) {
                val restored = withContext(Dispatchers.IO) { restoreFavoritesBackup() }
                if (restored.isNotEmpty()) {
                    withContext(Dispatchers.IO) { favDao.upsertAll(restored) }
                    list = withContext(Dispatchers.IO) { favDao.getAll() }
                }
            }
            // Set even when the restore found nothing, so the backup is tried at most once per
            // ViewModel and a list the user later empties is not refilled from it.
            favoritesRestoreChecked = true
            list = withContext(Dispatchers.IO) { list.sortedByDescending { it.addedAt } }
            favorites = list
            favoriteKeys.clear()
            favoriteKeys.addAll(list.map { favKey(it.itemType, it.itemKey) })
            // Rewritten after every load so the backup follows the database contents.
            withContext(Dispatchers.IO) { backupFavorites(list) }
        }
    }

    /** Избранное в виде JSON для резервной копии. */
    suspend fun favoritesJson(): String = withContext(Dispatchers.IO) {
        FavoritesBackup.toJson(favDao.getAll())
    }

    // Фильтр по статусу: null — все, "learned" — выученные, иначе — точный статус
    var favStatusFilter by mutableStateOf<String?>(null)
        private set

    fun applyFavStatusFilter(status: String?) {
        favStatusFilter = status
        // null is stored as "all".
        prefs.edit().putString("fav_status_filter", status ?: "all").apply()
    }

    var favSearchQuery by mutableStateOf("")

    val favoritesVisible: List<FavoriteEntity>
        get() {
            val filter = favStatusFilter ?: return favorites
            return favorites.filter { inFavList(it, filter) }
        }

    /**
     * "learned" matches the sticky learned flag, not the current status, so an item moved on from
     * "learned" still counts here.
     */
    fun inFavList(f: FavoriteEntity, s: String): Boolean =
        if (s == "learned") f.learned else f.status == s

    fun favStatusCount(status: String): Int = favorites.count { inFavList(it, status) }

    fun setFavoriteStatus(type: String, key: String, status: String) {
        val toLearned = status == "learned"
        // Updated in memory first so the UI reacts at once; loadFavorites below then reloads the
        // list from the database.
        favorites = favorites.map {
            if (it.itemType == type && it.itemKey == key)
                // The learned flag is sticky: once set it stays true when the status later changes
                // to something else.
                it.copy(status = status, learned = it.learned || toLearned)
            else it
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) { favDao.updateStatus(type, key, status, toLearned) }
            loadFavorites()
            syncPush()
            runCatching { WidgetWordRepo.refreshAll(getApplication<Application>()) }
        }
    }

    // ── Аккаунт ──────────────────────────────────────────────────────────────
    var accountToken by mutableStateOf<String?>(null)
        private set
    var accountEmail by mutableStateOf<String?>(null)
        private set
    var accountName by mutableStateOf<String?>(null)
        private set
    var accountPhoto by mutableStateOf<String?>(null)
        private set

    // Аватар: "photo" — фото аккаунта, "letter" — первая буква
    var avatarSource by mutableStateOf("photo")
        private set

    fun toggleAvatarSource() {
        avatarSource = if (avatarSource == "photo") "letter" else "photo"
        prefs.edit().putString("avatar_source", avatarSource).apply()
    }

    // ── Цветовые схемы ───────────────────────────────────────────────────────
    val colorSchemes: SnapshotStateList<PaletteScheme> = mutableStateListOf()

    var activeScheme by mutableStateOf(0)
        private set

    private fun loadSchemes() {
        val saved = prefs.getString("color_schemes", null)
            ?.split('\n')
            ?.mapNotNull { paletteSchemeFrom(it) }
        colorSchemes.clear()
        // Lines that fail to parse are dropped. If none parse, the defaults are used.
        colorSchemes.addAll(if (saved.isNullOrEmpty()) defaultSchemes() else saved)
        // Встроенная схема «Нежная» больше не поставляется — убираем её из сохранённых
        val removed = colorSchemes.removeAll { it.builtin && it.name == "Нежная" }
        // Refills defaults if the removal emptied the list. This keeps lastIndex at 0 or more,
        // which the coerceIn below needs, since an empty range would throw.
        if (colorSchemes.isEmpty()) colorSchemes.addAll(defaultSchemes())
        // Добавляем встроенные схемы, которых ещё нет в сохранённом списке
        var added = false
        for (scheme in defaultSchemes()) {
            if (colorSchemes.none { it.builtin && it.name == scheme.name }) {
                colorSchemes.add(scheme)
                added = true
            }
        }
        // Clamped because the saved index can point past schemes that were dropped or failed to
        // parse.
        activeScheme = prefs.getInt("color_scheme_active", DEFAULT_SCHEME_INDEX)
            .coerceIn(0, colorSchemes.lastIndex)
        // Written back only when the stored list actually changed.
        if (removed || added) persistSchemes()
    }

    private fun persistSchemes() {
        prefs.edit()
            .putString("color_schemes", colorSchemes.joinToString("\n") { encode(it) })
            .putInt("color_scheme_active", activeScheme)
            .apply()
    }

    fun resolveMenuStyle(dark: Boolean): MenuStyle {
        val scheme = colorSchemes.getOrNull(activeScheme)
            ?: return if (dark) WA_DARK else WA_LIGHT
        return if (dark) scheme.dark else scheme.light
    }
}
