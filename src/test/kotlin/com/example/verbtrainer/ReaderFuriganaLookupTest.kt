package com.example.verbtrainer

import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the reader tab: a typed text, once shown, stands with its readings over the kanji,
 * and a word tapped in it opens its mini card.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReaderFuriganaLookupTest {

    @Test
    fun typedTextShowsFuriganaAndATappedWordOpensItsCard() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        val ui = ReaderUi(host)
        ui.openReader()
        ui.type("Paste or type a paragraph", "昨日、りんごを食べました。")
        ui.click("Show")
        // Readings over the kanji: 昨日 → きのう, 食 → た.
        assertTrue(ui.texts().toString(), ui.waitFor("きのう"))
        assertTrue(ui.texts().toString(), ui.texts().containsAll(listOf("昨日", "食", "た")))
        // The token's tap target (the reading rides over it).
        ui.click("食")
        assertTrue(ui.texts().toString(), ui.waitFor("to eat"))
        assertTrue(ui.texts().toString(), ui.texts().contains("食べる"))
    }
}
