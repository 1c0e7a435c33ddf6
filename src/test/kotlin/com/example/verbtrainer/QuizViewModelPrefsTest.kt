package com.example.verbtrainer

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The merged view model as the app creates it: one preferences file, the start-up import. */
@RunWith(RobolectricTestRunner::class)
class QuizViewModelPrefsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = AppDatabase.getInstance(app)

    /** Runs the main looper (viewModelScope) until [done] holds, at most [millis]. */
    private fun settleUntil(millis: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    private fun wordCount() = runBlocking(Dispatchers.IO) { db.wordDao().count() }

    @Test
    fun lexDirectionSavedByTheToggleIsReadByTheNextViewModel() {
        val first = QuizViewModel(app)
        assertEquals(LexDirection.JP_TO_RU, first.lexDirection)
        val expected = if (first.lexAudioOn) LexDirection.AUDIO_TO_RU else LexDirection.RU_TO_JP
        first.toggleLexDirection()
        assertEquals(expected, QuizViewModel(app).lexDirection)
    }

    @Test
    fun startUpImportFillsTheWordsTable() {
        // The database instance outlives a test in this JVM; start from an empty table.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        assertEquals(0, wordCount())
        val bundled = WordImporter.loadFromAssets(app)
        assertNotEquals(0, bundled.size)
        val vm = QuizViewModel(app)
        settleUntil { wordCount() == bundled.size && vm.allVerbs.isNotEmpty() }
        assertEquals(bundled.size, wordCount())
        // The word lists are read back from the table after the import.
        assertEquals(bundled.count { it.type == "verb" }, vm.allVerbs.size)
    }
}
