/*
 * Starts the app, opens the grammar tab and drives its lesson list. A search narrows the list, an
 * empty search restores it, a lesson and its topic open, and "Mark as studied" adds the lesson's
 * key to the view model's studied set. The set keeps the key after returning to the list. The
 * shared AppHost helpers tap and type through the semantics tree, and they read the screen after
 * drawing a frame.
 */
package com.example.verbtrainer

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The grammar page from the app's start: the lessons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GrammarLessonsTest {

    /** A search narrows the lessons; a lesson opens, its topic shows, and it is marked studied. */
    @Test
    fun lessonOpensAndIsMarkedStudied() {
        val host = AppHost()
        // Either loaded radicals or a moved refresh tick counts as startup being done.
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() || host.vm().dictRefreshTick > 0 }
        host.openGrammarTab()
        assertTrue(host.seen().toString(), host.seen().containsAll(listOf("X は Y です: the copula", "じゃないです and も")))
        // The query matches only the second lesson title, so the copula lesson must drop out of
        // the list.
        host.type("じゃない")
        assertTrue(host.seen().toString(), "じゃないです and も" in host.seen() && "X は Y です: the copula" !in host.seen())
        // An empty query restores the full list.
        host.type("")
        assertTrue(host.seen().toString(), host.seen().contains("X は Y です: the copula"))
        host.tapText("X は Y です: the copula")
        host.tapText("Noun は Noun です")
        assertTrue(host.seen().toString(), host.seen().contains("私は学生です。"))
        // The key is absent before the tap, so the next assertion shows that the button added it.
        assertFalse("L1" in host.vm().grammarStudied)
        host.tapText("Mark as studied")
        assertTrue("L1" in host.vm().grammarStudied)
        assertTrue(host.seen().toString(), host.seen().contains("Studied ✓"))
        // Going back to the list keeps the mark, so it lives in the view model and not in the
        // lesson screen.
        host.tapText("← Lessons")
        assertTrue("L1" in host.vm().grammarStudied)
    }
}
