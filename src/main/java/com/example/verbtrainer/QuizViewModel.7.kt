package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences = application.getSharedPreferences("quiz_state", Context.MODE_PRIVATE)
    private val statDao = (application as VerbTrainerApp).database.wordStatDao()
    private val grammarStatDao = (application as VerbTrainerApp).database.grammarStatDao()

    // ---- Colour schemes ----
    private val colorSchemes = mutableStateListOf<PaletteScheme>()

    fun selectScheme(index: Int) {
        activeScheme = index.coerceIn(0, colorSchemes.lastIndex)
        persistSchemes()
    }

    fun duplicateActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // The copy is not built-in, so it can be renamed and deleted.
        colorSchemes.add(cur.copy(name = "${cur.name} ✎", builtin = false))
        activeScheme = colorSchemes.lastIndex
        persistSchemes()
    }

    fun renameActiveScheme(name: String) {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        if (cur.builtin) return
        // A blank name keeps the current one.
        colorSchemes[activeScheme] = cur.copy(name = name.ifBlank { cur.name })
        persistSchemes()
    }

    fun deleteActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // At least one scheme always remains, and built-in schemes are never removed.
        if (cur.builtin || colorSchemes.size <= 1) return
        colorSchemes.removeAt(activeScheme)
        // Deleting the last entry would leave the index one past the end; clamping moves it to the
        // new last scheme.
        activeScheme = activeScheme.coerceIn(0, colorSchemes.lastIndex)
        persistSchemes()
    }

    /** Reset the active scheme back to its palette's stock colours. */
    fun resetActiveScheme() {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        // Matched by name, so a renamed or duplicated scheme ("✎" suffix) finds no stock entry and
        // is left as it is. Built-in schemes cannot be renamed, so they always match.
        val fresh = defaultSchemes().firstOrNull { it.name == cur.name } ?: return
        colorSchemes[activeScheme] = fresh
        persistSchemes()
    }

    /** Set one element colour for the dark or light mode of the active scheme. */
    fun setSchemeColor(dark: Boolean, element: SchemeElement, color: Color) {
        val cur = colorSchemes.getOrNull(activeScheme) ?: return
        colorSchemes[activeScheme] = if (dark)
            cur.copy(dark = cur.dark.set(element, color))
        else
            cur.copy(light = cur.light.set(element, color))
        persistSchemes()
    }

    /** The active scheme serialised to indented JSON, or null if there is none. */
    fun activeSchemeJson(): String? =
        colorSchemes.getOrNull(activeScheme)?.toJson()?.toString(2)

    /** Import a scheme from JSON; it is appended and selected. */
    fun importSchemeJson(text: String): Boolean {
        // Unparseable JSON returns false and leaves the list and selection unchanged.
        val scheme = paletteSchemeFromJson(text) ?: return false
        colorSchemes.add(scheme)
        activeScheme = colorSchemes.lastIndex
        persistSchemes()
        return true
    }

    // Sync version, stored in prefs.
    private var syncVersion: Int
        get() = prefs.getInt("sync_version", 0)
        private set(v) { prefs.edit().putInt("sync_version", v).apply() }

    /** Quiz counters of the account's other devices, per section as Pair(score, total). */
    var quizCountersOthers: QuizCounters by mutableStateOf(QuizCounters.EMPTY)
        private set

    private fun countersResetSeen(sec: String): Long = prefs.getLong("quiz_counters_reset_$sec", 0L)

    private fun saveCountersState(resets: Map<String, Long> = emptyMap()) {
        val e = prefs.edit().putString("quiz_counters_others", quizCountersOthers.toJson().toString())
        for ((s, t) in resets) e.putLong("quiz_counters_reset_$s", t)
        e.apply()
    }

    private fun myQuizCounters(): QuizCountersPush {
        val own = QuizCounters.of(
            "quiz" to (score to totalQuestions),
            "lex" to (lexScore to lexTotal),
            "ctr" to (counterScore to counterTotal),
            "gram" to (grammarScore to grammarAnswered),
            "trp" to (trScore to trTotal),
        )
        // Send along the reset times this device has already seen, per section.
        val reseen = QuizCounters.SECTIONS.associateWith { countersResetSeen(it) }
            .filterValues { it > 0L }
        return QuizCountersPush(StatsReporter.deviceId(getApplication()), own, reseen)
    }

    private fun applyQuizCounters(snap: QuizCountersSnapshot) {
        // Zero any section that was reset after the last reset this device saw.
        val guards = HashMap<String, Long>()
        for (s in QuizCounters.SECTIONS) {
            val rst = snap.resetAt(s)
            if (rst > countersResetSeen(s)) { zeroLocalSection(s); guards[s] = rst }
        }
        // Counters of this device's own id are left out, so its own numbers are not counted twice.
        quizCountersOthers = snap.others(StatsReporter.deviceId(getApplication()))
        // The other devices' counters and the reset times are written in one edit, so they are
        // applied together.
        saveCountersState(guards)
    }

    /** Zero one counter section — prefs + live state. */
    private fun zeroLocalSection(sec: String) {
        // An unknown section name changes nothing.
        when (sec) {
            "quiz" -> { score = 0; totalQuestions = 0; saveScore() }
            "lex" -> {
                lexScore = 0; lexTotal = 0
                prefs.edit().putInt("lex_score", 0).putInt("lex_total", 0).apply()
            }
            "ctr" -> {
                counterScore = 0; counterTotal = 0
                prefs.edit().putInt("ctr_score", 0).putInt("ctr_total", 0).apply()
            }
            "gram" -> {
                grammarScore = 0; grammarAnswered = 0
                prefs.edit().putInt("grammar_score", 0).putInt("grammar_answered", 0).apply()
            }
            "trp" -> {
                trScore = 0; trTotal = 0
                prefs.edit().putInt("trp_score", 0).putInt("trp_total", 0).apply()
            }
        }
    }

    /** Zero the given sections locally and for the other devices, record the
     *  reset time per section and push. */
    private fun resetCounters(sections: List<String>) {
        val now = System.currentTimeMillis()
        for (s in sections) zeroLocalSection(s)
        // Sections being reset are dropped from the other devices' totals too, not only zeroed
        // locally.
        quizCountersOthers = QuizCounters(quizCountersOthers.bySection.filterKeys { it !in sections })
        // The reset time becomes this device's "seen" value, so a later snapshot carrying the same
        // time (not greater) does not zero the section again.
        saveCountersState(sections.associateWith { now })
        syncPush()
    }

    val isSignedIn: Boolean
        get() = accountToken.isNotEmpty()

    private fun saveAccount(token: String, email: String, sub: String, name: String, photo: String) {
        accountToken = token
        accountEmail = email
        accountName = name
        accountPhoto = photo
        prefs.edit()
            .putString("account_token", token)
            .putString("account_email", email)
            .putString("account_name", name)
            .putString("account_photo", photo)
            .putString("account_sub", sub)
            .apply()
    }

    fun signIn(
        idToken: String,
        name: String,
        photoUrl: String,
        onResult: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Exchange the ID token for a session.
                val session = StatsSync.signIn(idToken)
                // Nothing is saved when no session comes back, so the previous account state
                // stays.
                if (session == null) { onResult(false); return@launch }
                saveAccount(
                    token = session.token,
                    email = session.email,
                    sub = session.sub,
                    name = name,
                    photo = photoUrl
                )
                onResult(true)
            } catch (_: Exception) {
                onResult(false)
            }
        }
    }

    fun signOut() {
        accountToken = ""
        accountEmail = ""
        accountName = ""
        accountPhoto = ""
        prefs.edit()
            .remove("account_token")
            .remove("account_email")
            .remove("account_name")
            .remove("account_photo")
            .remove("account_sub")
            .remove("sync_version")
            .remove("grammar_studied_seeded")
            .apply()
        // Only the other devices' counters are cleared; this device's own scores stay.
        quizCountersOthers = QuizCounters.EMPTY
        prefs.edit().remove("quiz_counters_others").apply()
    }

    /** Merge incoming grammar rows: an incoming row replaces the local one
     *  unless the local one was seen later. */
    private suspend fun mergeIncomingGrammarStats(incoming: List<GrammarStatEntity>) {
        for (remote in incoming) {
            val local = grammarStatDao.get(remote.lessonId)
            // Ties go to the incoming row (>=), so equal lastSeen values take the remote copy.
            if (local == null || remote.lastSeen >= local.lastSeen) {
                grammarStatDao.upsert(remote)
            }
        }
    }

    /** Merge incoming stat rows into the local database: an incoming row
     *  replaces the local one unless the local one was seen later. */
    private suspend fun mergeIncomingStats(incoming: List<WordStatEntity>) {
        for (remote in incoming) {
            val local = statDao.get(remote.itemType, remote.itemKey)
            // As with grammar rows, a tie on lastSeen lets the incoming row win.
            if (local == null || remote.lastSeen >= local.lastSeen) {
                statDao.upsert(remote)
            }
        }
        // Fold any duplicate lex stats the merge brought in.
        moveLexDupStats()
    }

}
