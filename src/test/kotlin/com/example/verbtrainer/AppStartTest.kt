package com.example.verbtrainer

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    private fun intent() = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    private fun shared(text: String) = intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    /**
     * One activity through the jobs of the app's start, in the order a user meets them (the
     * app-wide singletons, the database among them, make separate starts in one process interfere).
     */
    @Test
    fun sharedTextWidgetWordTabsAndDictionaryList() {
        // Started by the Share sheet: the dictionary opens with the query and its match.
        val host = AppHost(shared("食べる"))
        host.settleUntil { host.texts().contains("to eat") }
        assertEquals("食べる", host.vm().searchQuery)
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("食べる") })
        // A blank shared text searches nothing: the query stays.
        host.controller.newIntent(shared("   "))
        host.settle(1_000)
        assertEquals("食べる", host.vm().searchQuery)
        // The widget's word opens its card.
        host.controller.newIntent(intent().apply {
            putExtra(MainActivity.EXTRA_OPEN_WORD_TYPE, "verb")
            putExtra(MainActivity.EXTRA_OPEN_WORD_KEY, "開ける")
        })
        host.settleUntil { host.vm().selectedVerbForCard != null }
        assertEquals("開ける", host.vm().selectedVerbForCard?.entity?.infinitive)
        host.vm().closeVerbCard()
        // With the query cleared the dictionary lists the bundled words.
        host.vm().searchQuery = ""
        val bundled = WordImporter.loadFromAssets(host.activity).map { it.word }.toSet()
        fun rows() = host.texts().filter { t -> t.substringBefore("  ") in bundled }
        host.settleUntil { rows().isNotEmpty() }
        assertTrue(host.texts().toString(), rows().isNotEmpty())
        // A tap on the last tab moves the pager away from the dictionary.
        val bar = host.activity.window.decorView
        host.tap(bar.width * 0.9f, bar.height * 0.085f) // below the header's buttons
        host.settle(2_000)
        assertTrue(host.texts().toString(), rows().isEmpty())
    }
}
