package com.example.verbtrainer

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the app's start, one journey: a tap on a verb, an adjective, a noun and a kanji
 * row opens its card over the dictionary, the widget's word opens its card, and a word tapped in a
 * card's example opens its mini card.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DictionaryCardsTest {

    @Test
    fun rowsWidgetAndExampleOpenCards() {
        val host = AppHost()
        val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]
        host.settleUntil { vm.dictRefreshTick > 0 }
        fun search(q: String) {
            val field = host.allNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(q))
            host.settleUntil(10_000) { host.texts().any { it.startsWith("$q  ") } }
        }
        fun shows(vararg t: String) = host.texts().let { all -> t.all { it in all } }
        fun open(what: (String) -> Boolean, vararg content: String) {
            host.click(what)
            host.settleUntil(10_000) { shows(*content) }
            assertTrue(host.texts().toString(), shows(*content))
        }

        // The verb's card with its conjugation table.
        search("食べる")
        open({ it.startsWith("食べる  ") }, "to eat", "affirm.", "食べます", "食べない", "食べられる")
        vm.closeVerbCard()
        search("寒い")
        open({ it.startsWith("寒い  ") }, "cold (of weather)", "寒くない", "寒かった")
        vm.closeAdjectiveCard()
        search("猫")
        open({ it.startsWith("猫  ") }, "cat", "Example", "魚", "The cat eats fish.")

        // 食 in the noun card's example (猫が魚を食べる。, drawn with furigana) opens the mini card of 食べる.
        host.tapInText { it == "食" }
        host.settleUntil(20_000) { shows("食べる", "to eat") }
        assertTrue(host.texts().toString(), shows("食べる", "to eat"))
        vm.closeNounCard()

        search("男")
        open({ it.startsWith("男  ") }, "On 音:", "ダン", "Kun 訓:", "Mnemonic", "力")
        vm.closeKanjiCard()

        // The widget's open-word pair shows that word's card.
        host.controller.newIntent(Intent(host.activity, MainActivity::class.java).apply {
            putExtra(MainActivity.EXTRA_OPEN_WORD_TYPE, "verb")
            putExtra(MainActivity.EXTRA_OPEN_WORD_KEY, "開ける")
        })
        host.settleUntil(10_000) { shows("to open (something)", "開けます") }
        assertTrue(host.texts().toString(), shows("to open (something)", "開けます"))
    }
}
