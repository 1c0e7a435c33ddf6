package com.example.verbtrainer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the start, Quiz → 語: the first word answered right; it is then in learning. Returns the word.
 */
internal fun ReaderUi.answerFirstLexWord(vm: QuizViewModel): String {
    host.settleUntil { vm.dictRefreshTick > 0 }
    tapText("Quiz")
    host.settle(1_500)
    tapSection("Vocabulary")
    host.settleUntil { vm.lexQuestion != null && !vm.lexLoading }
    host.settle(1_000)
    val q = vm.lexQuestion!!
    type("Translation in English", AnswerCheck.splitSenses(q.translationEn).first())
    click("Check")
    assertTrue(vm.lexCorrect)
    host.settle(1_000)
    return q.word
}

/**
 * The ⋮ chip ends the row of level cells (N5…N1, drawn on a canvas and named by their content
 * description): its rightmost clickable. Opens the menu and taps [item].
 */
internal fun ReaderUi.openLexMenu(item: String) {
    val row = nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("N5") == true }.boundsInWindow
    val b = nodes().filter {
        it.config.getOrNull(SemanticsActions.OnClick) != null &&
            it.boundsInWindow.top < row.bottom && it.boundsInWindow.bottom > row.top
    }.maxBy { it.boundsInWindow.left }.boundsInWindow
    host.tap((b.left + b.right) / 2f, (b.top + b.bottom) / 2f)
    host.settle(500)
    click(item)
    host.settle(1_000)
}

/**
 * From the start, a word answered in Quiz → 語 is in the ⋮ menu's «In learning» list;
 * «Don't learn» takes it out (hidden) and «Undo» brings it back; «Reset» drops its statistics
 * and «Undo» writes them back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LexLearningTest {

    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    @Test
    fun skipAndResetWithUndo() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = SettingsDriver.vm(host)
        val word = ui.answerFirstLexWord(vm)

        ui.openLexMenu("In learning")
        host.settleUntil(10_000) { vm.lexLearningList?.any { it.word == word } == true }
        // The answered word is the list's one row (its word also stands on the card behind).
        assertTrue(ui.texts().toString(), "Don't learn" in ui.texts())

        ui.click("Don't learn")
        host.settleUntil(10_000) { vm.hiddenWords.any { it.itemKey == word } }
        assertTrue(ui.texts().toString(), "Hidden: $word" in ui.texts())
        host.settleUntil(10_000) { vm.lexLearningList!!.none { it.word == word } }
        assertTrue(ui.texts().toString(), "Don't learn" !in ui.texts())
        ui.click("Undo")
        host.settleUntil(10_000) { vm.hiddenWords.isEmpty() && vm.lexLearningList?.any { it.word == word } == true }
        assertTrue(ui.texts().toString(), "Don't learn" in ui.texts())

        ui.click("Reset")
        host.settleUntil(10_000) { vm.lexLearningList!!.none { it.word == word } }
        assertTrue(ui.texts().toString(), "Reset: $word" in ui.texts())
        ui.click("Undo")
        host.settleUntil(10_000) { vm.lexLearningList?.any { it.word == word } == true }
        assertTrue(ui.texts().toString(), "Don't learn" in ui.texts())
    }
}
