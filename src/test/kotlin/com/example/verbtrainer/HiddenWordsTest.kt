package com.example.verbtrainer

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * J31: from the start, a word answered in Quiz → 語 and then hidden («In learning» → «Don't learn»)
 * is listed under the ⋮ menu's «Hidden words» and is out of the quiz's words in learning;
 * «Restore» empties the list and the word is back in learning.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HiddenWordsTest {

    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun hiddenWordRestored() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = SettingsDriver.vm(host)
        val word = ui.answerFirstLexWord(vm)

        ui.openLexMenu("In learning")
        host.settleUntil(10_000) { vm.lexLearningList?.any { it.word == word } == true }
        ui.click("Don't learn")
        host.settleUntil(10_000) { vm.hiddenWords.any { it.itemKey == word } && vm.lexLearningList!!.none { it.word == word } }
        ui.click("Close")
        host.settle(1_000)

        ui.openLexMenu("Hidden words")
        assertTrue(ui.texts().toString(), "Restore" in ui.texts() && vm.hiddenWords.single().itemKey == word)
        ui.click("Restore")
        host.settleUntil(10_000) { vm.hiddenWords.isEmpty() }
        assertTrue(ui.texts().toString(), "No hidden words." in ui.texts())
        ui.click("Close")
        host.settle(1_000)

        ui.openLexMenu("In learning")
        host.settleUntil(10_000) { vm.lexLearningList?.any { it.word == word } == true }
        assertTrue(ui.texts().toString(), "Don't learn" in ui.texts())
    }
}
