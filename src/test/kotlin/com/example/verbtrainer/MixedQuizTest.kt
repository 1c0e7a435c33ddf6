package com.example.verbtrainer

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
 * From the quiz tab's 全 section: the ▾ menu leaves only the counters in the mixed test; a
 * question answered right and the next one wrong count in the shared score of all sections.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MixedQuizTest {

    /** The app's database is a process singleton: each cold start here gets its own. */
    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap(::texts)

    @Test
    fun mixedCountersRightThenWrong() {
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = ui.openQuizSection("All mixed")
        assertEquals(4, vm.quizSection)
        // The menu item of a section shows its glyph and its name.
        for ((glyph, name) in listOf("活" to "Conjugation", "文" to "Grammar", "語" to "Vocabulary", "対" to "Transitivity")) {
            ui.click("▾")
            val item = ui.nodes().first {
                it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).containsAll(listOf(glyph, name))
            }
            item.config[SemanticsActions.OnClick].action!!.invoke()
            host.settle(500)
        }
        assertEquals(setOf(3), vm.mixedSections)
        host.settleUntil(20_000) { vm.mixedCurrent == 3 && vm.counterQuestion != null && !vm.counterLoading }
        assertTrue(ui.texts().toString(), ui.waitFor(vm.counterPrompt(false)))

        ui.type("漢字・かな・romaji", vm.counterAnswerParts().first)
        ui.click("Check")
        assertTrue(vm.counterCorrect)
        assertTrue(ui.texts().toString(), ui.waitFor("1/1"))

        ui.click("›")
        host.settleUntil(10_000) { !vm.counterChecked && vm.counterQuestion != null && !vm.counterLoading }
        assertEquals(3, vm.mixedCurrent)
        ui.type("漢字・かな・romaji", "ねこ")
        ui.click("Check")
        assertTrue(vm.counterChecked)
        assertFalse(vm.counterCorrect)
        assertEquals(2, vm.allAnswered)
        assertTrue(ui.texts().toString(), ui.waitFor("1/2"))
    }
}
