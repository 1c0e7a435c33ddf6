package com.example.verbtrainer

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home-screen widget placed as the launcher places it, updated, read and tapped. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class WidgetTest {

    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val mgr = AppWidgetManager.getInstance(ctx)
    private val widgetId = 1

    private fun view(): View? = shadowOf(mgr).getViewFor(widgetId)

    private fun all(v: View?): List<View> = when (v) {
        null -> emptyList()
        is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        else -> listOf(v)
    }

    private fun shown(v: View): Boolean = generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE }

    private val outlineCopies = setOf(R.id.widget_tr_nw, R.id.widget_tr_n, R.id.widget_tr_ne, R.id.widget_tr_w,
        R.id.widget_tr_e, R.id.widget_tr_sw, R.id.widget_tr_s, R.id.widget_tr_se)

    /** The text views the widget shows (an outlined text by its main copy). */
    private fun textViews(): List<TextView> = all(view()).filterIsInstance<TextView>()
        .filter { shown(it) && it.id !in outlineCopies && it.text.isNotEmpty() }

    private fun texts(): List<String> = textViews().map { it.text.toString() }

    private fun textView(text: String): TextView = textViews().first { it.text.toString() == text }

    /** A tap as the launcher passes it: the nearest clickable view fires its pending intent; then waits for [done]. */
    private fun tap(host: AppHost, text: String, done: () -> Boolean) {
        val target = generateSequence(textView(text) as View) { it.parent as? View }.first { it.hasOnClickListeners() }
        target.performClick()
        host.settleUntil(30_000) { runCatching(done).getOrDefault(false) }
    }

    /** The word: the largest of the outlined texts. */
    private fun word(): String = textViews().filter { it.id == R.id.widget_tr_text }.maxBy { it.textSize }.text.toString()

    @Test
    fun placedWidgetShowsWordsAndAnswersTaps() {
        // The app's start imports the bundled words. WorkManager, which runs Glance's sessions, is
        // set up afresh for this test's application (an earlier test in this JVM leaves its own).
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // The app's language is English (the settings store outlives a test in this JVM).
        runBlocking { SettingsManager(ctx).setLanguage(AppLanguage.EN) }
        val host = AppHost()
        host.settleUntil { host.texts().any { it.contains("  ") } }
        // Placed by the launcher: the id is bound to the provider, the receiver is enabled and updated.
        val provider = ComponentName(ctx, JCoreWidgetReceiver::class.java)
        shadowOf(mgr).addBoundWidget(widgetId, AppWidgetProviderInfo().apply { this.provider = provider })
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        // The first draw precedes the word pick, which reads the app's language: wait for that redraw.
        host.settleUntil(30_000) { texts().contains("⟳ To study") }
        // Enabling the first widget schedules its update worker.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("jcore_widget_daily").get().isNotEmpty())
        // The first source is "to study" (favourites in review): with no favourites the empty text shows.
        val empty = "List is empty – long-tap words in favorites to add"
        assertEquals(listOf("⟳ To study", "0 to review", empty, "›", "◐", "▒"), texts())
        // The source label cycles the source: favourites (empty as well), learned, the whole base.
        tap(host, "⟳ To study") { "Favorites" in texts() }
        assertEquals(listOf("Favorites", "0 words", empty), texts().take(3))
        tap(host, "Favorites") { "✓ Learned" in texts() }
        tap(host, "✓ Learned") { "⚄ Random" in texts() }
        assertEquals(listOf("⚄ Random", "whole base"), texts().take(2))
        val bundled = WordImporter.loadFromAssets(ctx).map { it.word }.toSet()
        val first = word()
        assertTrue(first, first in bundled)
        // › picks a word at random again (the same one may come up: then once more).
        repeat(3) { if (word() == first) tap(host, "›") { word() != first } }
        assertNotEquals(first, word())
        assertTrue(word(), word() in bundled)
        // ◐ turns the theme over (the word's colour and the backdrop), ▒ steps the backdrop's opacity down.
        fun backdrop() = all(view()).filterIsInstance<ImageView>().filter { it.scaleType == ImageView.ScaleType.CENTER_CROP }
            .firstNotNullOf { (it.drawable as? BitmapDrawable)?.bitmap }.getPixel(0, 0)
        val color = textView(word()).currentTextColor
        val light = backdrop()
        tap(host, "◐") { textView(word()).currentTextColor != color && backdrop() and 0xFFFFFF != light and 0xFFFFFF }
        assertNotEquals(color, textView(word()).currentTextColor)
        assertNotEquals(light and 0xFFFFFF, backdrop() and 0xFFFFFF)
        assertEquals(80 * 255 / 100, backdrop() ushr 24)
        tap(host, "▒") { backdrop() ushr 24 != 80 * 255 / 100 }
        assertEquals(70 * 255 / 100, backdrop() ushr 24)
        // A tap on the word opens it in the app.
        val shownWord = word()
        shadowOf(ctx).clearNextStartedActivities()
        var started: Intent? = null
        tap(host, shownWord) { shadowOf(ctx).nextStartedActivity?.also { started = it } != null }
        started!!
        assertEquals(ComponentName(ctx, MainActivity::class.java), started.component)
        assertEquals(shownWord, started.getStringExtra(MainActivity.EXTRA_OPEN_WORD_KEY))
        assertTrue(started.getStringExtra(MainActivity.EXTRA_OPEN_WORD_TYPE) in setOf("verb", "adjective", "kanji", "noun"))
    }
}
