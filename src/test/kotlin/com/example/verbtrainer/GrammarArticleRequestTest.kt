/*
 * Starts the app, waits for startup loading, then writes a verb into the view model's keigo
 * article request as a card would, and checks that the reference pane opens on the keigo list,
 * showing that verb. It also checks that the request has been consumed. The AppHost helpers vm,
 * seen and settleUntil do the waiting and the reading of the screen.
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

/** From the app's start: a card's article request opens its reference pane. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GrammarArticleRequestTest {

    /** A word card's article request (here the keigo one) opens its pane with the word. */
    @Test
    fun cardArticleRequestOpensItsPane() {
        val host = AppHost()
        // The wait ends when either the radicals are loaded or the dictionary refresh tick has
        // moved, so the request is made only after startup has produced data.
        host.settleUntil { host.vm().referenceRadicals.isNotEmpty() || host.vm().dictRefreshTick > 0 }
        val verb = Keigo.verbs.first().plain.text
        // The request is written on the UI thread, where the screen's state is read and changed.
        host.activity.runOnUiThread { host.vm().keigoArticleRequest = verb }
        host.settleUntil(10_000) { host.seen().contains("← Reference") }
        assertTrue(host.vm().keigoArticleRequest == null)
        assertEquals(RefPane.KEIGO, host.vm().refPane)
        // The verb must appear and the empty-search text must not, so a pane that opens with no
        // entries fails.
        assertTrue(host.seen().toString(), host.seen().any { it.contains(verb) } && "Nothing found" !in host.seen())
    }
}
