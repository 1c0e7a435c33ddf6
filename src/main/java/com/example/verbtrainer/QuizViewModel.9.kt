package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    // ── Preferences ───────────────────────────────────────────────────────
    internal val prefs: SharedPreferences = application.getSharedPreferences("quiz_prefs", android.content.Context.MODE_PRIVATE)

    private var srsPushJob: Job? = null           // 20 s debounced SRS push

    // ── Sync helpers ──────────────────────────────────────────────────────
    private suspend fun doPull(force: Boolean = false) {
        // A null response leaves local data untouched.
        val data = AuthService.pullFavorites(getAccountToken()) ?: return
        val seeded = prefs.getBoolean("grammar_studied_seeded", false)
        if (!seeded) {
            // First pull ever on this device: merge cloud progress into local (union)
            prefs.edit().putBoolean("grammar_studied_seeded", true).apply()
            // The first pull on a device unions the cloud set with local progress, so nothing
            // studied offline is lost.
            val merged = getGrammarStudied() + data.grammarStudied.toSet()
            setGrammarStudiedFromSync(merged)
            // Other categories: merge on the IO dispatcher (same as subsequent pulls)
            withContext(Dispatchers.IO) {
                mergeIncomingFavorites(data.favorites)
                mergeIncomingStats(data.wordStats)
                mergeIncomingHidden(data.hiddenWords)
                mergeIncomingGrammarStats(data.grammarStats)
            }
            applyQuizCounters(data.quizCounters)
            loadFavorites()
            // Uploads the merged result so the server also holds the union.
            doPush() // then push local data
        } else {
            // Subsequent pulls
            if (!force && data.version == getSyncVersion()) return // nothing changed
            // Merge server data into local
            withContext(Dispatchers.IO) {
                mergeIncomingFavorites(data.favorites)
                mergeIncomingStats(data.wordStats)
                mergeIncomingHidden(data.hiddenWords)
                mergeIncomingGrammarStats(data.grammarStats)
            }
            // Later pulls replace the local set with the server's, so removals made on other
            // devices take effect.
            setGrammarStudiedFromSync(data.grammarStudied.toSet())
            applyQuizCounters(data.quizCounters)
            setSyncVersion(data.version)
            loadFavorites()
            refreshDueCounts()
        }
    }

    private fun syncPush() {
        if (!isSignedIn()) return
        viewModelScope.launch { doPush() }
    }

    /** Schedules a push 20 s from now.
     *  Resets the timer on each call so rapid corrections are batched together.
     *  Sets `srs_push_pending` in SharedPreferences before scheduling. */
    internal fun syncPushSrsSoon() {
        if (!isSignedIn()) return
        // This is recorded before the wait, so it stays set even if the job is cancelled.
        prefs.edit().putBoolean("srs_push_pending", true).apply()
        // Cancelling restarts the 20 s wait. For example, changes at 0 s and 15 s give a single
        // push at 35 s.
        srsPushJob?.cancel()
        srsPushJob = viewModelScope.launch {
            delay(20_000) // wait 20 s from last SRS change before pushing
            doPush()
        }
    }

    private fun syncPull() {
        if (!isSignedIn()) return
        viewModelScope.launch { doPull() }
    }

    /** Pull latest data from server, then push local data. onResult(true) on success. */
    fun syncNow(onResult: (Boolean) -> Unit) {
        if (!isSignedIn()) { onResult(false); return }
        viewModelScope.launch {
            doPull(force = true)
            // Success depends only on the push; a pull that got no data still reports true.
            val version = doPush()
            onResult(version != null)
        }
    }

    // ── Import ────────────────────────────────────────────────────────────

    fun importFavorites(text: String, onDone: (Int) -> Unit) {
        viewModelScope.launch {
            val count = withContext(kotlinx.coroutines.Dispatchers.IO) { importFavoritesImported(text, this@QuizViewModel) }
            loadFavorites()
            syncPush()
            onDone(count)
        }
    }

}
