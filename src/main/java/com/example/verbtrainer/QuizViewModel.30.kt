package com.example.verbtrainer

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("verb_trainer_prefs", 0)

    private val wordDao: WordDao =
        AppDatabase.getInstance(application).wordDao()

    private val statDao: WordStatDao =
        AppDatabase.getInstance(application).wordStatDao()

    private val favoriteKeys: SnapshotStateList<String> = mutableStateListOf()
    private val recentLexWords = ArrayDeque<String>()

    // In-memory row cache for the lexicon SRS modes; spares repeated DAO lookups
    // by (item_type, item_key)
    private val lexRowCache = HashMap<String, WordEntity?>()

    /** Raw lexicon row for a stat identity, cached. */
    private suspend fun lexRowFor(itemType: String, itemKey: String): WordEntity? {
        val k = statKey(itemType, itemKey)
        // Null rows are cached too, so containsKey is needed; a plain get would treat a cached
        // miss as absent and query the DAO again.
        if (lexRowCache.containsKey(k)) return lexRowCache[k]
        // Both "lex:verb" and "verb" map to the same lookup; any type not listed is looked up as a
        // noun.
        val row = when (itemType.removePrefix("lex:")) {
            "verb" -> wordDao.byWordAndType(itemKey, "verb")
            "adjective" -> wordDao.byWordAndType(itemKey, "adj")
            "kanji" -> null
            else -> wordDao.nounByWord(itemKey)
        }
        lexRowCache[k] = row
        return row
    }

    /** Duplicate rows collapse onto their owner row, looked up by both word and
     *  reading. An owner without a level is not used; the original row is
     *  returned instead. */
    private suspend fun lexOwnerRow(row: WordEntity): WordEntity {
        val (w, r) = DupMap.ownerOf(getApplication(), row.word, row.reading) ?: return row
        return wordDao.entryByWordReading(w, r)?.takeIf { it.level.isNotBlank() } ?: row
    }

    /** Owner row if it's pickable right now, else null: it needs a translation in
     *  the chosen language, must not be of type "ctr" or "prt", must pass
     *  lexUsable, and levelless rows are pickable only via a favorite. */
    private suspend fun lexEntityFor(itemType: String, itemKey: String, ru: Boolean): WordEntity? {
        val row = lexRowFor(itemType, itemKey) ?: return null
        val owner = lexOwnerRow(row)
        val hasMeaning = if (ru) owner.translationRu.isNotBlank()
        else owner.translationEn.isNotBlank()
        if (!hasMeaning) return null
        // Only the first space-separated token of the type is checked.
        if (owner.type.substringBefore(' ') in setOf("ctr", "prt")) return null
        if (!lexUsable(owner, ru)) return null
        if (owner.level.isBlank()) {
            // A levelless owner is pickable when any favorite key ends with "|" plus its word.
            if (favoriteKeys.none { it.endsWith("|${owner.word}") }) return null
        }
        return owner
    }

    private suspend fun pickLexSrsWord(ru: Boolean, fromStats: Boolean = false): WordEntity? =
        withContext(Dispatchers.IO) {
            val lastWord = getLastLexWord()
            val (aia, aim, aic) = dirFlags()
            val due = statDao.getDueLexicon(
                System.currentTimeMillis(), 500, aia, aim, aic, LEX_SKIP_WORDS
            )
            var fallback: WordEntity? = null
            for (s in due) {
                val e = lexEntityFor(s.itemType, s.itemKey, ru) ?: continue
                // When picking from stats, the last word may be repeated.
                if (e.word == lastWord && !fromStats) continue
                // Recently shown words are used only when nothing else is due; the first such word
                // becomes the fallback returned after the loop.
                if (e.word in recentLexWords) {
                    if (fallback == null) fallback = e
                    continue
                }
                return@withContext e
            }
            fallback
        }

    private suspend fun pickLexLapseWord(ru: Boolean): WordEntity? =
        withContext(Dispatchers.IO) {
            val lastWord = getLastLexWord()
            for ((t, k) in ripeLapses(true)) {
                // The raw key is compared with the last word before the costlier entity lookup.
                if (k == lastWord) continue
                val e = lexEntityFor(t, k, ru) ?: continue
                return@withContext e
            }
            null
        }

    // Cap on new lexicon cards, cycled through LEX_NEW_CAP_STEPS
    var lexNewCap by mutableStateOf(20); private set

    var lexInProgress by mutableStateOf(0); private set

    fun cycleLexNewCap() {
        val i = LEX_NEW_CAP_STEPS.indexOf(lexNewCap)
        // If lexNewCap is not among the steps, indexOf gives -1, so (−1 + 1) % size selects the
        // first step; the last step wraps to the first.
        lexNewCap = LEX_NEW_CAP_STEPS[(i + 1) % LEX_NEW_CAP_STEPS.size]
        prefs.edit().putInt("lex_new_cap", lexNewCap).apply()
    }

}
