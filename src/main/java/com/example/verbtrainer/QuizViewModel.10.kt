package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    // ── Избранное ─────────────────────────────────────────────────────────────
    private val favoriteKeys = mutableStateListOf<String>()

    // Ключи скрытых из вопросов слов в виде "type|key"
    val hiddenKeys = mutableStateListOf<String>()
    private var hiddenWordsState = mutableStateOf<List<HiddenWordEntity>>(emptyList())
    private fun hiddenKey(type: String, key: String) = "$type|$key"
    fun isHidden(type: String, key: String) = hiddenKeys.contains(hiddenKey(type, key))

    fun toggleFavorite(fav: FavoriteEntity) {
        // Статус "learned" снимается; запись с флагом learned получает статус "learned";
        // иначе пункт добавляется в избранное или убирается из него.
        val existing = favorites.firstOrNull { it.itemType == fav.itemType && it.itemKey == fav.itemKey }
        // A "learned" entry is only un-learned here; its favorite key and stored row are left as
        // they are.
        if (existing?.status == "learned") {
            setFavoriteStatus(fav.itemType, fav.itemKey, "")
            return
        }
        // An entry flagged learned but without the "learned" status gets that status instead of
        // being removed.
        if (existing?.learned == true) {
            setFavoriteStatus(fav.itemType, fav.itemKey, "learned")
            return
        }
        val key = favKey(fav.itemType, fav.itemKey)
        // Captured before the local list flips, so the store call gets the state the user toggled
        // from.
        val isFav = favoriteKeys.contains(key)
        // Optimistic: the UI sees the change before the IO write finishes.
        if (isFav) favoriteKeys.remove(key) else favoriteKeys.add(key)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                toggleFavoriteStore(isFav, this@QuizViewModel, fav)
            }
            // Reload after the write, then push, so sync sends the stored state.
            loadFavorites()
            syncPush()
            // Widget refresh failures are swallowed so they cannot break the toggle.
            runCatching { WidgetWordRepo.refreshAll(getApplication<Application>()) }
        }
    }

    fun addWordToFavoritesByText(word: String, onDone: (Boolean) -> Unit) {
        val q = word.trim()
        // Whitespace-only input reports false at once, without starting a coroutine.
        if (q.isEmpty()) { onDone(false); return }
        viewModelScope.launch {
            addWordToFavoritesByTextWork(onDone, this@QuizViewModel, q)
        }
    }

    /** Меняет заметку пункта сразу в памяти, затем сохраняет её. */
    fun setFavoriteNote(type: String, key: String, note: String) {
        // No reload afterwards; this in-memory copy is what the UI shows.
        favorites = favorites.map {
            if (it.itemType == type && it.itemKey == key) it.copy(note = note) else it
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                setFavoriteNoteStore(this@QuizViewModel, type, key, note)
            }
            syncPush()
        }
    }

    /** Редактирование слова, чтения, перевода и заметки пункта избранного. */
    fun updateFavorite(oldType: String, oldKey: String, newKey: String, reading: String, translation: String, note: String) {
        val nk = newKey.trim()
        // Only the key is trimmed; reading, translation and note are stored as given.
        if (nk.isBlank()) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                updateFavoriteStore(this@QuizViewModel, oldType, oldKey, nk, reading, translation, note)
            }
            loadFavorites()
            syncPush()
        }
    }

    fun addCustomFavorite(word: String, reading: String, translation: String) {
        if (word.isBlank()) return
        val w = word.trim()
        val entity = FavoriteEntity(
            itemType = "custom",
            itemKey = w,
            nounKanji = reading.trim(),
            answerText = translation.trim(),
            headerHint = translation.trim(),
            promptLabel = "",
            note = "",
            addedAt = System.currentTimeMillis()
        )
        val key = favKey("custom", w)
        // Checked first so repeated adds leave a single key.
        if (!favoriteKeys.contains(key)) favoriteKeys.add(key)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                addCustomFavoriteStore(this@QuizViewModel, entity)
            }
            loadFavorites()
            syncPush()
        }
    }

    fun removeFavorite(type: String, key: String) {
        favoriteKeys.remove(favKey(type, key))
        viewModelScope.launch {
            withContext(Dispatchers.IO) { removeFavoriteStore(this@QuizViewModel, type, key) }
            loadFavorites()
            syncPush()
        }
    }

    /** Открыть карточку пункта избранного по его типу; прочие типы ищутся среди прилагательных. */
    fun openFavorite(fav: FavoriteEntity) {
        when (fav.itemType) {
            "verb" -> allVerbs.find { it.infinitive == fav.itemKey }?.let { openVerbCard(it) }
            "kanji" -> openKanjiCard(fav.itemKey)
            "noun" -> viewModelScope.launch {
                val n = withContext(Dispatchers.IO) { loadNounForFavorite(this@QuizViewModel, fav) }
                // A noun missing from storage opens nothing.
                if (n != null) openNounCard(n)
            }
            else -> allAdjectives.find { it.kanji == fav.itemKey }?.let { openAdjectiveCard(it) }
        }
    }

    /** Переключить избранное для глагола или прилагательного текущего вопроса. */
    fun toggleFavoriteCurrent() {
        when (currentQuizKind) {
            // Does nothing when there is no current entity.
            QuizKind.VERB -> currentConjugation?.entity?.let { toggleFavorite(verbFavorite(it)) }
            QuizKind.ADJECTIVE -> currentAdjConjugation?.entity?.let { toggleFavorite(adjFavorite(it)) }
        }
    }

    /**
     * Backed by Compose state so readers recompose; only this class assigns it.
     */
    var hiddenWords: List<HiddenWordEntity>
        get() = hiddenWordsState.value
        private set(v) { hiddenWordsState.value = v }
}
