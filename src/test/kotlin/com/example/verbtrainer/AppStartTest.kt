package com.example.verbtrainer

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app from its start: MainActivity → MainAppScreen, the tab bar, the dictionary page and the outside entries. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStartTest {
    @Before
    fun freshDatabase() {
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).clearAllTables() }
    }

    private fun intent() = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    private fun shared(text: String) = intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    @Test
    fun startShowsTheDictionaryListingBundledWords() {
        val host = AppHost(intent())
        host.settle(8_000)
        val texts = host.texts()
        assertTrue(texts.toString(), texts.any { it == "食べる" || it == "開ける" || it == "飲む" })
        assertEquals(0, host.vm().searchQuery.length)
    }

    @Test
    fun tappingATabMovesThePager() {
        val host = AppHost(intent())
        host.settle(4_000)
        val before = host.texts()
        val bar = host.activity.window.decorView
        // The tab bar spans the top of the window; the last tab is at its right end.
        host.tap(bar.width * 0.9f, bar.height * 0.05f)
        host.settle(2_000)
        assertNotEquals(before, host.texts())
    }

    @Test
    fun sharedTextSearchesTheDictionary() {
        val host = AppHost(shared("食べる"))
        host.settle(8_000)
        assertEquals("食べる", host.vm().searchQuery)
        assertTrue(host.texts().count { it.contains("食べる") } >= 1)
    }

    @Test
    fun blankSharedTextSearchesNothing() {
        val host = AppHost(shared("   "))
        host.settle(3_000)
        assertEquals("", host.vm().searchQuery)
    }

    @Test
    fun widgetWordOpensItsCard() {
        val host = AppHost(intent().apply {
            putExtra(MainActivity.EXTRA_OPEN_WORD_TYPE, "verb")
            putExtra(MainActivity.EXTRA_OPEN_WORD_KEY, "食べる")
        })
        host.settle(8_000)
        assertEquals("食べる", host.vm().selectedVerbForCard?.entity?.infinitive)
    }
}
