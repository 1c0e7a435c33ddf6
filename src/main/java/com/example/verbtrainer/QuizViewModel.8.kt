package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── ViewModel ────────────────────────────────────────────────────────────────

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)
    private val favDao = db.favoriteDao()
    private val statDao = db.wordStatDao()
    private val hiddenDao = db.hiddenWordDao()
    private val grammarStatDao = db.grammarStatDao()

    internal suspend fun mergeIncomingHidden(serverHidden: List<HiddenWordEntity>) {
        for (entry in serverHidden) {
            // An incoming row is written only if no local row has its type and key; local rows are
            // never changed or removed here.
            if (hiddenDao.get(entry.itemType, entry.itemKey) == null) {
                hiddenDao.upsert(entry)
            }
        }
    }

    private suspend fun mergeIncomingFavorites(serverFavs: List<FavoriteEntity>) {
        // Taken before the deletions below, so later lookups still see removed rows.
        val localMap = favDao.getAll().associateBy { it.itemType to it.itemKey }
        // Drop local favorites that the server no longer has
        val serverKeySet = serverFavs.map { it.itemType to it.itemKey }.toSet()
        for ((key, _) in localMap) {
            if (key !in serverKeySet) {
                favDao.delete(key.first, key.second)
            }
        }
        for (fav in serverFavs) {
            val lk = fav.itemType to fav.itemKey
            val local = localMap[lk]
            // An empty server status never erases a non-empty local status; any other server
            // status wins.
            val finalFav = if (fav.status.isEmpty() && local != null && local.status.isNotEmpty())
                fav.copy(status = local.status)
            else fav

            // If already learned locally, keep it learned so we don't overwrite our own achievement
            val finalFav2 = if (local?.learned == true && !finalFav.learned) finalFav.copy(learned = true) else finalFav
            favDao.upsert(finalFav2)
        }
    }

    private val prefs = application.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)

    internal suspend fun doPush(): Int? {
        val (favorites, stats, hidden) = withContext(Dispatchers.IO) {
            Triple(favDao.getAll(), statDao.getAll(), hiddenDao.getAll())
        }
        val grammarStats = withContext(Dispatchers.IO) { grammarStatDao.getAll() }
        // The version is saved and the pending flag cleared only when the push returns non-null; a
        // null result leaves the flag set.
        return AuthService.pushFavorites(accountToken, favorites, grammarStudied.toList(), stats, hidden, grammarStats, myQuizCounters())
            ?.also { syncVersion = it; prefs.edit().putBoolean("srs_push_pending", false).apply() }
    }

}
