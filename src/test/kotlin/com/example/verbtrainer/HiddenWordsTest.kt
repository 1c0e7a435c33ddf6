package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the start, in the vocabulary quiz on adverbs alone (とても, ゆっくり), ゆっくり answered
 * wrong and then hidden («In learning» → «Don't learn») is not asked again, though its mistake
 * would bring it back; it is listed under «Hidden words», and once restored there it is asked again.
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

    /** Answers the question on screen (its meaning, or a wrong word) and checks it. */
    private fun ReaderUi.answer(vm: QuizViewModel, right: Boolean) {
        type("Translation in English", if (right) AnswerCheck.splitSenses(vm.lexQuestion!!.translationEn).first() else "ぬぬぬぬ")
        click("Check")
        assertEquals(right, vm.lexCorrect)
    }

    /** "›" to the next question; gives its word. */
    private fun ReaderUi.next(vm: QuizViewModel): String {
        val before = vm.lexQuestion
        click("›")
        host.settleUntil { !vm.lexLoading && vm.lexQuestion != null && vm.lexQuestion !== before }
        return vm.lexQuestion!!.word
    }

    @Test
    fun hiddenWordLeavesTheQuizUntilRestored() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // The quiz's parts of speech: adverbs only. The screensaver off: the journey is longer than its idle time.
        app.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE).edit()
            .putStringSet("lex_pos", setOf("Adverb")).putBoolean("screensaver_on", false).commit()
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = SettingsDriver.vm(host)
        host.settleUntil { vm.dictRefreshTick > 0 }
        ui.tapText("Quiz")
        host.settle(1_500)
        ui.tapSection("Vocabulary")
        host.settleUntil { vm.lexQuestion != null && !vm.lexLoading }
        repeat(6) {
            if (vm.lexQuestion!!.word != "ゆっくり") {
                ui.answer(vm, right = true)
                ui.next(vm)
            }
        }
        assertEquals("ゆっくり", vm.lexQuestion!!.word)
        ui.answer(vm, right = false)

        ui.openLexMenu("In learning")
        ui.type("Word, reading or meaning", "ゆっくり")
        ui.click("Don't learn")
        host.settleUntil(10_000) { vm.hiddenWords.any { it.itemKey == "ゆっくり" } }
        ui.click("Close")
        host.settle(1_000)
        // Three answers ripen a mistake: the fourth question would be ゆっくり again.
        val whileHidden = (1..4).map { ui.next(vm).also { ui.answer(vm, right = true) } }
        assertFalse(whileHidden.toString(), "ゆっくり" in whileHidden)

        ui.openLexMenu("Hidden words")
        assertTrue(ui.texts().toString(), "Restore" in ui.texts() && vm.hiddenWords.single().itemKey == "ゆっくり")
        ui.click("Restore")
        host.settleUntil(10_000) { vm.hiddenWords.isEmpty() }
        assertTrue(ui.texts().toString(), "No hidden words." in ui.texts())
        ui.click("Close")
        host.settle(1_000)
        val restored = mutableListOf<String>()
        while (restored.size < 5 && "ゆっくり" !in restored) restored += ui.next(vm).also { ui.answer(vm, right = true) }
        assertTrue(restored.toString(), "ゆっくり" in restored)
    }
}
