package com.example.verbtrainer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The dictionary page from the app's start, one journey (the app's singletons make separate
 * starts interfere): browsing without a query pages on scroll, queries in kanji, kana,
 * romaji and English, the deconjugation banner, a query matching nothing, and the
 * row menu's bookmark, the recently viewed words.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DictionaryJobsTest {

    @Test
    fun browseSearchBannerEmptyAndBookmark() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        val bundled = WordImporter.loadFromAssets(host.activity).map { it.word }.toSet()
        fun rows() = host.texts().map { it.substringBefore("  ") }.filter { it in bundled }
        fun scrollTo(index: Int) = runCatching {
            host.allNodes().first {
                it.config.getOrNull(SemanticsActions.ScrollToIndex) != null &&
                    it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null
            }
                .config[SemanticsActions.ScrollToIndex].action?.invoke(index)
        }
        // The list may come up while the words still load; its keyed suggest button then keeps
        // its place at the top, so the user scrolls up to the first row.
        host.settleUntil(60_000) { scrollTo(0); rows().size > 5 }

        // A blank query fills the screen with the mix, and scrolling brings in the next page.
        assertTrue(host.texts().toString(), rows().size > 5)
        val seen = HashSet(rows())
        for (index in 10..200 step 10) {
            scrollTo(index)
            host.settle(400)
            seen += rows()
        }
        assertTrue("rows seen while scrolling: ${seen.size}", seen.size > vm.BROWSE_PAGE)

        // Kanji, kana, romaji and English find the word; typed into the search field.
        fun type(q: String) {
            val field = host.allNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(q))
            host.settle(1_500)
        }
        for (q in listOf("食べる", "たべる", "taberu", "eat")) {
            type(q)
            host.settleUntil(10_000) { "食べる" in rows() }
            assertTrue("$q: ${host.texts()}", "食べる" in rows())
        }

        // An inflected form shows the banner with its dictionary form.
        type("食べました")
        host.settleUntil(10_000) { vm.deconjResults.isNotEmpty() }
        assertTrue(host.texts().toString(), vm.deconjResults.any { it.word == "食べる" })
        assertTrue(host.texts().toString(), host.texts().any { it.contains("食べる") })

        // A query matching nothing lists no word and counts 0.
        type("zzqxw")
        host.settle(1_000)
        assertTrue(host.texts().toString(), rows().isEmpty() && "0" in host.texts())

        // Long-press a row, then the menu's bookmark stores the word in the favorites table.
        type("食べる")
        host.settleUntil(10_000) { "食べる" in rows() }
        fun SemanticsNode.shows(word: String): Boolean =
            host.labels(this).any { it.substringBefore("  ") == word } || children.any { it.shows(word) }
        val row = host.allNodes().first {
            it.config.getOrNull(SemanticsActions.OnLongClick) != null &&
                it.config.getOrNull(SemanticsProperties.EditableText) == null && it.shows("食べる")
        }
        row.config[SemanticsActions.OnLongClick].action?.invoke()
        host.settle(1_000)
        host.click { it == "Add to favorites" }
        val favorites = AppDatabase.getInstance(host.activity).favoriteDao()
        host.settleUntil(10_000) { runBlocking { favorites.getAll() }.isNotEmpty() }
        assertEquals(listOf("食べる"), runBlocking { favorites.getAll() }.map { it.itemKey })

        // The opened card goes into the recent words; the chevron lists it and reopens it.
        host.click { it.substringBefore("  ") == "食べる" }
        host.settleUntil(10_000) { vm.selectedVerbForCard != null }
        vm.closeVerbCard()
        type("")
        fun recentChevron() {
            var n: SemanticsNode? = host.allNodes().first {
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Recently viewed") == true
            }
            while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
            n.config[SemanticsActions.OnClick].action!!.invoke()
        }
        recentChevron()
        host.settle(1_000)
        assertTrue(host.texts().toString(), "Clear history" in host.texts())
        host.click { it.startsWith("食べる") }
        host.settleUntil(10_000) { vm.selectedVerbForCard != null }
        assertEquals("食べる", vm.selectedVerbForCard?.entity?.infinitive)
        vm.closeVerbCard()
        host.settle(500)
        recentChevron()
        host.settle(1_000)
        host.click { it == "Clear history" }
        assertTrue(vm.recentWords.isEmpty())
    }
}
