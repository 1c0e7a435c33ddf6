/*
 * Tests the app's shared AppDatabase and its DAOs against real tables. Every table is emptied
 * before each test. The first test imports the bundled word list through a version check kept in
 * shared preferences, then finds words through both search paths. The other tests upsert and query
 * favorites, grammar stats, grammar attempts and FSRS state, and check which rows are replaced,
 * kept, counted or trimmed.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real AppDatabase (the instance the app asks for), the bundled word list and the hand-written DAOs. */
@RunWith(RobolectricTestRunner::class)
class DatabaseImportTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        // getInstance hands back the one shared instance, so clearing its tables here is what
        // isolates the tests.
        db = AppDatabase.getInstance(app)
        // The one instance outlives a test in this JVM; start every test from empty tables.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
    }

    /** loadAllWords' rule: import when the table is empty or the bundled version is newer than db_version. */
    private suspend fun importBundledIfNeeded(): Boolean {
        val prefs = app.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        val dao = db.wordDao()
        val bundled = WordImporter.versionFromAssets(app)
        // The stored version defaults to 0. A non-empty table is skipped only when the bundled
        // version is not newer: with 5 stored, bundled 5 skips, while bundled 6 imports again.
        if (dao.count() != 0 && bundled <= prefs.getInt("db_version", 0)) return false
        // Clearing first makes a re-import replace the rows instead of adding a second copy.
        dao.clearAll()
        WordImporter.importWords(WordImporter.loadFromAssets(app), dao)
        // The version is saved only after the import has finished; apply() makes it readable at
        // once, even before it reaches disk.
        prefs.edit().putInt("db_version", bundled).apply()
        return true
    }

    @Test
    fun bundledWordsImportOnceAndAreFoundByTheDictionarySearch() = runBlocking {
        val dao = db.wordDao()
        assertTrue(WordImporter.versionFromAssets(app) > 0)
        assertTrue(importBundledIfNeeded())
        val bundled = WordImporter.loadFromAssets(app)
        assertEquals(bundled.size, dao.count())
        // Every section has items: verbs with transitivity pairs, both adjective kinds, counters, kanji.
        val verbs = dao.allVerbs()
        // Each transitivity pair is stored in both directions, with 他 on the transitive and 自 on
        // the intransitive word.
        assertTrue(verbs.any { it.word == "開ける" && it.pairWord == "開く" && it.extra == "他" })
        assertTrue(verbs.any { it.word == "開く" && it.pairWord == "開ける" && it.extra == "自" })
        assertEquals(setOf("i", "ix", "na"), dao.allAdjectives().map { it.subtype }.toSet())
        assertTrue(dao.counterCandidates().any { it.word == "枚" })
        assertTrue("食" in dao.allKanjiChars())
        // Each non-kanji word's stored romaji must equal its reading converted by
        // hiraganaToRomaji, and the message names the failing word.
        for (w in bundled.filter { it.type != "kanji" }) assertEquals(w.word, CsvImporter.hiraganaToRomaji(w.reading), w.romaji)
        // Meaning and romaji go through the FTS index, kana through the Japanese search.
        for (q in listOf("eat", "кушать", "tabe")) {
            // matchExpr returns a nullable expression, so the !! expects each of these queries to
            // yield one.
            val hits = dao.searchMixedFts(WordFtsSearch.matchExpr(q)!!, q, 0, 0, 1, emptyList(), 0)
            assertTrue(q, hits.any { it.word == "食べる" })
        }
        assertTrue(dao.searchJp("たべる", "たべる", 0, 0, 1, emptyList(), 0).any { it.word == "食べる" })
        // Same bundled version: the second call leaves the table alone.
        val firstId = dao.getByWord("食べる")!!.id
        // With the same bundled version and a full table, the helper returns false, and the
        // unchanged id shows the row was not replaced.
        assertFalse(importBundledIfNeeded())
        assertEquals(firstId, dao.getByWord("食べる")!!.id)
        assertEquals(bundled.size, dao.count())
    }

    @Test
    fun favoritesClearKeepsNotesAndUpdatesHitTheRightRow() = runBlocking {
        val dao = db.favoriteDao()
        dao.upsert(FavoriteEntity("verb", "食べる", note = "n1", status = "learning"))
        dao.upsert(FavoriteEntity("verb", "飲む", status = "learning"))
        dao.updateStatus("verb", "食べる", "learned")
        dao.updateLearned("verb", "食べる", true)
        assertEquals(1, dao.countByStatus("learning"))
        // except leaves out that key: once 食べる is learned, 飲む is the only learning row, so
        // excluding it returns null.
        assertEquals("飲む", dao.randomByStatus("learning", except = "食べる")!!.itemKey)
        assertNull(dao.randomByStatus("learning", except = "飲む"))
        dao.clearAll()
        val eat = dao.getAll().single { it.itemKey == "食べる" }
        // clearAll keeps the row and its note but resets status to "" and learned to false.
        assertEquals(Triple("", false, "n1"), Triple(eat.status, eat.learned, eat.note))
    }

    @Test
    fun grammarStatsForecastByDayWithinTheLessonScope() = runBlocking {
        val dao = db.grammarStatDao()
        assertEquals(0, dao.sumCorrect())
        // The number of milliseconds in a day; start is day 10.
        val day = 86_400_000L
        val start = 10 * day
        dao.upsert(GrammarStatEntity("a", timesShown = 2, timesCorrect = 1, dueDate = start + 1000))
        dao.upsert(GrammarStatEntity("b", timesShown = 4, timesCorrect = 4, dueDate = start + day + 5))
        dao.upsert(GrammarStatEntity("c", dueDate = start + 1))
        // Upserting "a" again replaces its row, so sumCorrect below is 2+4+0 = 6, not 7.
        dao.upsert(GrammarStatEntity("a", timesShown = 3, timesCorrect = 2, dueDate = start + 2000))
        // Only "a" and "b" are in scope. "a" falls on day 0 (start+2000) and "b" on day 1
        // (start+day+5), while "c" is left out even though it is due.
        assertEquals(listOf(DayCount(0, 1), DayCount(1, 1)), dao.dueForecast(start, start + 2 * day, listOf("a", "b")))
        // By start+day only "a" is due, because "b" falls 5 ms later.
        assertEquals(1, dao.countDue(start + day, listOf("a", "b")))
        assertEquals(6, dao.sumCorrect())
        assertEquals(listOf("a", "b"), dao.worstAccuracy(1, 5).map { it.lessonId })
    }

    @Test
    fun grammarAttemptsTrimKeepsTheNewest() = runBlocking {
        val dao = db.grammarAttemptDao()
        // Rows are inserted out of order, and each insert must return a positive row id.
        for (at in listOf(30L, 10L, 20L)) {
            assertTrue(dao.insert(GrammarAttemptEntity(at = at, lessonId = "l", taskId = "t$at", promptText = "",
                referenceJp = "", userAnswer = "", verdict = 1, explanation = "")) > 0)
        }
        // trim(2) keeps the two largest at values, and recent lists them newest first: 30, then
        // 20.
        dao.trim(2)
        assertEquals(listOf(30L, 20L), dao.recent(10).map { it.at })
    }

    @Test
    fun fsrsStateIsOneRowPerDetail() = runBlocking {
        val dao = db.fsrsStateDao()
        dao.upsert(FsrsStateEntity("lex:verb", "食べる", "JP_TO_RU", 1.0, 5.0, 100))
        dao.upsert(FsrsStateEntity("lex:verb", "食べる", "RU_TO_JP", 2.0, 5.0, 100))
        // A row is keyed by all three fields, so this replaces the first JP_TO_RU row and leaves
        // RU_TO_JP alone.
        dao.upsert(FsrsStateEntity("lex:verb", "食べる", "JP_TO_RU", 3.0, 4.0, 200))
        assertEquals(3.0, dao.get("lex:verb", "食べる", "JP_TO_RU")!!.stability, 0.0)
        assertEquals(2.0, dao.get("lex:verb", "食べる", "RU_TO_JP")!!.stability, 0.0)
        assertNull(dao.get("lex:verb", "食べる", ""))
    }
}
