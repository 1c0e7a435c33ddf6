package com.example.verbtrainer

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * From the start, the quiz tab's section bar by finger taps at the cells' places: each cell
 * opens its own section with its hint and screen and shows as selected; in the mixed test the
 * running section's cell is tinted too; a vocabulary word due shows on the vocabulary cell.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class QuizSectionBarTest {

    @Before
    @After
    fun closeDatabase() {
        AppHost.closeDatabase()
    }

    /** The colour of a cell's plate, above its word. */
    private fun plate(ui: ReaderUi, name: String): Int {
        val b = ui.sectionCell(name).boundsInWindow
        val view = ui.host.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        return bmp.getPixel(((b.left + b.right) / 2f).toInt(), (b.top + 4 * view.resources.displayMetrics.density).toInt())
    }

    private fun selected(ui: ReaderUi, name: String) = ui.sectionCell(name).parent!!.config.getOrNull(SemanticsProperties.Selected)

    @Test
    fun eachCellOpensItsSection() {
        // A word the vocabulary quiz has due.
        val app: Application = ApplicationProvider.getApplicationContext()
        runBlocking {
            AppDatabase.getInstance(app).wordStatDao().upsert(
                WordStatEntity("lex:noun", "とても", timesShown = 1, timesCorrect = 1, repsJp = 1, dueJp = System.currentTimeMillis() - 60_000)
            )
        }
        val host = AppHost()
        val ui = ReaderUi(host)
        val vm = SettingsDriver.vm(host)
        host.settleUntil { vm.dictRefreshTick > 0 }
        ui.tapText("Quiz")
        host.settle(1_500)

        val names = listOf(QUIZ_SEC_MIXED to "All mixed", QUIZ_SEC_CONJ to "Conjugation", QUIZ_SEC_GRAMMAR to "Grammar",
            QUIZ_SEC_LEX to "Vocabulary", QUIZ_SEC_COUNTER to "Counters", QUIZ_SEC_TR to "Transitivity")
        // A text each section's screen shows (the mixed test's section menu, the forms row, the course chips, …).
        val shows = mapOf("All mixed" to setOf("▾"), "Conjugation" to setOf("形"), "Grammar" to setOf("Genki I–II"),
            "Vocabulary" to setOf("Translation in English"), "Counters" to setOf("1·2·3"), "Transitivity" to setOf("自", "他"))
        // The due word is counted on its own section's cell only.
        host.settleUntil(10_000) { ui.sectionCell("Vocabulary").config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Vocabulary: 1") }
        for ((_, name) in names) {
            val label = ui.sectionCell(name).config.getOrNull(SemanticsProperties.ContentDescription)
            assertEquals(name, if (name == "Vocabulary") listOf("Vocabulary: 1") else listOf(name), label)
        }

        for ((section, name) in names.drop(1) + names.first()) {
            ui.tapSection(name)
            host.settle(1_000)
            assertEquals(name, section, vm.quizSection)
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("$name – "))
            assertTrue("$name: ${ui.texts()}", ui.texts().any { it in shows.getValue(name) })
            for ((_, other) in names) assertEquals("$name selected, $other", other == name, selected(ui, other))
        }

        // The mixed test: its cell and the running section's are tinted, the others not.
        host.settleUntil(20_000) { vm.mixedCurrent != QUIZ_SEC_MIXED }
        val running = names.first { it.first == vm.mixedCurrent }.second
        val plain = names.first { it.first != vm.mixedCurrent && it.first != QUIZ_SEC_MIXED }.second
        assertNotEquals(plate(ui, plain), plate(ui, running))
        assertNotEquals(plate(ui, plain), plate(ui, "All mixed"))
        assertNotEquals(plate(ui, running), plate(ui, "All mixed"))
    }
}
